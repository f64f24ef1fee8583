package es.solmevo.frmk.listeners.base;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.logs.base.Q70DatosComunes;
import es.solmevo.frmk.infraestructura.logs.base.Q70GestorLogs;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70GestorDatosComunes;
import es.solmevo.frmk.infraestructura.seguridad.Q70GestorSeguridad;
import es.solmevo.frmk.infraestructura.seguridad.Q70InformacionSeguridadUsuario;
import es.solmevo.frmk.infraestructura.seguridad.Q70SeguridadException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.operacion.Q70DatosOPConfig;
import es.solmevo.frmk.presentacion.operacion.Q70DatosOPPlugIn;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.util.RequestUtils;

/**
 * <p>Clase de utilidades de las clases interceptores del Framework.</p>
 */
public class Q70ListenerUtils {

	private static Q70Traza tr = Q70Traza.getSingleton();

	/** Atributo de sesión con los predicados extra que las etiquetas han dado a las páginas */
	private static final String PREDICADOS = "es.solmevo.frmk.listeners.PREDICADOS";

	/* ---------------------------------------------------------------------- */
	/* Métodos públicos de la clase 										  */
	/* ---------------------------------------------------------------------- */
	
	/**
	 * <p>Se encarga de preparar los datos de salida de logs comunes.</p>
	 * 
	 * @param req
	 * @param canal
	 * @param traceContext
	 */	
	public static void processPrepareLogData(HttpServletRequest req, String canal, String traceContext){
		
		// Proceso de preparacion de datos para la salida de logs comunes
		initialPrepareLogData(req, canal, traceContext);
		// Order matters: the final step overwrites operation code, application, operation number,
		// entity and user. Page, session id, country and channel keep the values from the initial
		// step.
		finalPrepareLogData(req, traceContext);
	}

	
	/**
	 * <p>Se encarga de eliminar los datos de salida de logs comunes.</p>
	 * 
	 * @param traceContext
	 */	
	public static void clearLogData(String traceContext){
		
		// Failures while clearing are only traced, so request handling goes on.
		try{
			if (tr.isTraceActive()) tr.trace(traceContext, Q70TraceLevel.INFO, "Eliminando información para Logs.");
			Q70GestorLogs.getSingleton().getCommonDataManager().clearData();	
		}catch(RuntimeException ex){
			if (tr.isTraceActive()) tr.trace(traceContext, Q70TraceLevel.WARN, "MODO DEPURACIÓN.");
		}
	}


	/**
	 * <p>Se encarga de preparar los datos de salida de logs comunes, que deben insertarse de forma
	 * previa a la ejecución de la operación que ha de ser trazada.</p>
	 * 
	 * @param req
	 * @param canal
	 * @param traceContext
	 */
	public static void initialPrepareLogData(HttpServletRequest req, String canal, String traceContext){
				
		// Any RuntimeException stops filling the remaining fields and skips setData. It is only
		// traced as WARN and never reaches the caller.
		try{
			// atributos locales
			HttpSession sesion = null;
			String recurso = null;
			Q70GestorDatosComunes comunDataManager = null;
			Q70DatosComunes comunData = null;
			Q70ContextoEJIE ctx = null;
			Q70InformacionSeguridadUsuario accesoUsuario = null;
			int posicion;
	
			if (tr.isTraceActive()) tr.trace(traceContext, Q70TraceLevel.INFO, "Preparando información para Logs.");
			
			comunDataManager = Q70GestorLogs.getSingleton().getCommonDataManager();
			comunData = comunDataManager.getData();
			recurso = RequestUtils.getModuleName(req, req.getSession()
					.getServletContext());
			if (0 == recurso.length())
				// si no hay módulo, utilizamos esto
				recurso = "_DEFAULT";
			// Drops the leading '/' of the module name: "/mod" gives "mod", and "_DEFAULT" gives
			// "DEFAULT".
			comunData.setCodigoOperacion(recurso.substring(1));
			comunData.setAplicacion(req.getSession().getServletContext()
					.getInitParameter("aplicacion"));
			try {
				// A missing attribute yields null, and the resulting exception, like a wrong type,
				// falls back to the module name as operation number.
				Q70DatosOPConfig datosOPConfig = ((Q70DatosOPConfig) req
						.getSession().getServletContext().getAttribute(
								Q70DatosOPPlugIn.DATOSOP_KEY + recurso));
				comunData.setNumeroOperacion(datosOPConfig.getNumero());
			} catch (Exception e) {
				comunData.setNumeroOperacion(recurso);
			}
			sesion = req.getSession();
			ctx = (Q70ContextoEJIE) sesion.getAttribute("contexto");
			
			// Without a contexto in session, entity and user keep whatever the common data already
			// held.
			if (null != ctx) {
				accesoUsuario = (Q70InformacionSeguridadUsuario) ctx
						.get("informacionSeguridadUsuario");
				try {
					comunData.setCodigoEntidad(Q70GestorSeguridad
							.getSingleton().getSessionEntity(accesoUsuario));
				} catch (Q70SeguridadException ex) {
					comunData.setCodigoEntidad("N/A");
				}
				try {
					comunData.setIdUsuario(Q70GestorSeguridad.getSingleton()
							.getSessionId(accesoUsuario));
				} catch (Q70SeguridadException ex) {
					comunData.setIdUsuario("N/A");
				}
			}
			comunData.setCodigoPais(Locale.getDefault().getCountry());
			comunData.setCanal(canal);
			comunData.setIdSesion(req.getSession().getId());
			// Keeps the last path segment: "/app/op/index.do" gives "index.do". A URI with no '/'
			// is used whole.
			posicion = req.getRequestURI().lastIndexOf("/");
			comunData.setCodigoPagina(posicion < 0 ? req.getRequestURI() : req
					.getRequestURI().substring(posicion + 1));
			comunData.setNumeroPagina(posicion < 0 ? req.getRequestURI() : req
					.getRequestURI().substring(posicion + 1));

			comunDataManager.setData(comunData);
			
		}catch(RuntimeException ex){
			if (tr.isTraceActive()) tr.trace(traceContext, Q70TraceLevel.WARN, "MODO DEPURACIÓN.");
		}
		
	}
	

	/**
	 * <p>Se encarga de preparar los datos de salida de logs comunes, que deben insertarse de forma
	 * posterior a la ejecución de la operación que ha de ser trazada.</p>
	 * 
	 * @param req
	 * @param traceContext
	 */
	public static void finalPrepareLogData(HttpServletRequest req, String traceContext){
		
		try {
			// atributos locales
			HttpSession sesion = null;
			Q70ContextoEJIE ctx = null;
			String recurso = null;
			Q70DatosComunes comunData = null;
			Q70GestorDatosComunes comunDataManager = null;
			Q70InformacionSeguridadUsuario accesoUsuario = null;
			
			sesion = req.getSession();
			ctx = (Q70ContextoEJIE) sesion.getAttribute("contexto");
			comunDataManager = Q70GestorLogs.getSingleton().getCommonDataManager();
			comunData = comunDataManager.getData();
			
			recurso = RequestUtils.getModuleName(req, req.getSession()
					.getServletContext());
			if (0 == recurso.length())
				// si no hay módulo, utilizamos esto
				recurso = "_DEFAULT";
			// Here the module name keeps its leading character, so after processPrepareLogData the
			// code is "/mod" or "_DEFAULT".
			comunData.setCodigoOperacion(recurso);
			comunData.setAplicacion(req.getSession().getServletContext()
					.getInitParameter("aplicacion"));
			try {
				Q70DatosOPConfig datosOPConfig = ((Q70DatosOPConfig) req
						.getSession().getServletContext().getAttribute(
								Q70DatosOPPlugIn.DATOSOP_KEY + recurso));
				comunData.setNumeroOperacion(datosOPConfig.getNumero());
			} catch (Exception e) {
				comunData.setNumeroOperacion(recurso);
			}
			if (null != ctx) {
				accesoUsuario = (Q70InformacionSeguridadUsuario) ctx
						.get("informacionSeguridadUsuario");
				try {
					comunData.setCodigoEntidad(Q70GestorSeguridad
							.getSingleton().getSessionEntity(accesoUsuario));
				} catch (Q70SeguridadException ex) {
					comunData.setCodigoEntidad("N/A");
				}
				try {
					comunData.setIdUsuario(Q70GestorSeguridad.getSingleton()
							.getSessionId(accesoUsuario));
				} catch (Q70SeguridadException ex) {
					comunData.setIdUsuario("N/A");
				}
			}

			comunDataManager.setData(comunData);
			
		}catch(RuntimeException ex){
			if (tr.isTraceActive()) tr.trace(traceContext, Q70TraceLevel.WARN, "MODO DEPURACIÓN.");
		}
	}


	/**
	 * <p>Obtiene el idioma global de la aplicación o, si no existe, el idioma compartido.</p>
	 */
	public static String getGlobalLanguage(HttpServletRequest request, String traceContext){

		// A null trace context turns off the helpers' traces, because they only trace with a
		// non-blank context. getSharedLanguage also stores the Struts locale as a side effect.
		String idioma = getAppGroupLanguage(request, null);
		if (idioma == null)
			idioma = getSharedLanguage(request, null);
		return idioma;
		
	}
	
	/**
	 * <p>
	 * Obtiene el idioma global de la aplicaci&oacute;n.
	 * </p>
	 * <p>
	 * Busca por el nombre l&oacute;gico en el parameter-value del init-param:
	 * <ul><code>idGestionIdiomaGlobal</code></ul>
	 * </p>
	 */
	public static String getAppGroupLanguage(HttpServletRequest request, String traceContext){
		
		String idioma = null;
		// Obtengo el idioma global de la aplicaci&oacute;n
		if(traceContext != null && traceContext.trim().length() > 0 && tr.isTraceActive()) tr.trace(traceContext, Q70TraceLevel.DEBUG, "Comenzando a recuperar idioma global de aplicacion...");
		String idGestionIdiomaGlobal = request.getSession().getServletContext().getInitParameter("idGestionIdiomaGlobal");
		if (null != idGestionIdiomaGlobal) {
			Q70ContextoEJIE ctx = (Q70ContextoEJIE) request.getSession().getAttribute("contexto");
			Object obj = null != ctx ? ctx.get(idGestionIdiomaGlobal) : null;
			// Blank values count as absent, so the caller falls back to the shared language.
			if (null != obj && 0 < obj.toString().trim().length()) {
				idioma = obj.toString();
				if(traceContext != null && traceContext.trim().length() > 0 && tr.isTraceActive()) tr.trace(traceContext, Q70TraceLevel.DEBUG, "Recuperado idioma global de aplicacion, con valor '" + idioma + "'.");
			}
		}
		return idioma;
	}

	/**
	 * <p>Obtiene el idioma compartido de la aplicación.</p>
	 * <p>Busca por el nombre lógico en el parameter-value del init-param:</p>
	 * <ul><code>idIdiomaCompartido</code></ul>
	 */
	public static String getSharedLanguage(HttpServletRequest request, String traceContext){
		
		String idioma = null;
		// Obtengo el idioma compartido de la aplicacion
		String idIdiomaCompartido = request.getSession().getServletContext().getInitParameter("idIdiomaCompartido");
		if (null != idIdiomaCompartido) {
			Q70ContextoEJIE ctx = (Q70ContextoEJIE) request.getSession().getAttribute("contexto");
			Object obj = null;
			if(ctx != null)
				obj = ctx.get(idIdiomaCompartido);
			if (null != obj && 0 < obj.toString().trim().length()) {
				idioma = obj.toString();
				if(traceContext != null && traceContext.trim().length() > 0 && tr.isTraceActive()) tr.trace(traceContext, Q70TraceLevel.DEBUG, "Recuperado idioma compartido de aplicacion, con valor '" + idioma + "'.");
			}
		}
		
		if ((null != idioma) && (0 < idioma.trim().length())) {
			// Se guarda el idioma como locale de Struts en la sesión
			request.getSession().setAttribute(Globals.LOCALE_KEY,new Locale (idioma, idioma));
		}
		
		return idioma;
	}
	
	/**
	 * <p>Actualiza el valor del literal de idioma compartido de la aplicación, tanto en el objeto de contexto (Clon) como 
	 * en la sesión de trabajo (Locale), manteniendo en todo momento la valor correspondiente en cada uno de los objetos.</p>
	 * <p>Busca por el nombre lógico en el parameter-value del init-param:</p>
	 * <ul><code>idIdiomaCompartido</code></ul>
	 */
	public static void updateLanguage(HttpServletRequest request, String language){

		// Obtengo el idioma compartido de la aplicacion
		String idIdiomaCompartido = request.getSession().getServletContext().getInitParameter("idIdiomaCompartido");
		if (null != idIdiomaCompartido) {
			// When idIdiomaCompartido is configured, the session must hold a contexto, otherwise
			// ctx.set throws NullPointerException.
			Q70ContextoEJIE ctx = (Q70ContextoEJIE) request.getSession().getAttribute("contexto");
			ctx.set(idIdiomaCompartido, language);
		}
		// The Struts locale is set even when no shared-language parameter is configured.
		request.getSession().setAttribute(Globals.LOCALE_KEY,new Locale (language, language));
	}
	
	/**
	 * <p>Obtiene el idioma seleccionado.</p>
	 */
	public static String getLanguage(HttpServletRequest request){

		String idioma = null;

		//obtenermos el idioma global
		idioma = Q70ListenerUtils.getGlobalLanguage(request, null);
		
		// Fallback order: global or shared language from the contexto, then the session's Struts
		// locale, then the JVM default.
		if (null == idioma){
			//Objeto idioma de la session para presentar el idioma por defecto de la misma 
			Locale idiomaSeleccionado = (Locale) request.getSession().getAttribute(Globals.LOCALE_KEY);
			if (idiomaSeleccionado == null)
				idiomaSeleccionado = Locale.getDefault();
			idioma = idiomaSeleccionado.getLanguage();
		}
		
		return idioma;
	}
	
	/**
	 * <p>Recupera una propiedad de un fichero property cargado en la aplicación.</p>
	 */
	public static String getApplicationProperty(String lKey){
		
		// Empty group and null subgroup select the application's general properties.
		return Q70GestorArranqueConfiguracion.getApplicationProperty("",null,lKey);
	}

	
	/**
	 * <p>Recupera una propiedad de un fichero property asociado a un bloque de funcionalidad.</p>
	 * 
	 * @param group 
	 * @param subGroup
	 * @param lKey
	 */
	public static String getApplicationProperty(String group, String subGroup, String lKey){
		
		return Q70GestorArranqueConfiguracion.getApplicationProperty(group,subGroup,lKey);
	}

	
	/**
	 * <p>Recupera una propiedad de un fichero property cargado en el contenedor.</p>
	 */
	public static String getGlobalProperty(String lKey){
		
		return Q70GestorArranqueConfiguracion.getGlobalProperty(lKey);
	}
	
	
	/**
	 * Función empleada para llamadas a recursos externos. Recibe una uri con un prefijo simbólico asociado al 
	 * servidor al que se hace referencia y lo sustituye por la Url correspondiente. 
	 * <br/>Ejemplo: $$$prefijo$$$/recurso (prefijo registrado en la configuración de la aplicación)
	 * @param uri
	 * @param sesion 
	 * @throws Q70OperacionDePresentacionException
	 * @return URI de los recursos remotos parametrizable  
	 */
	public static String getRemoteURI(String uri, HttpSession sesion) throws Q70OperacionDePresentacionException {
		
		// atributos locales
		String prefijo = null;
		String recurso = null;
		
		try {
			if(uri.startsWith("$$$")){
				// The prefix lies between the first and last "$$$". For "$$$SRV$$$/app/op.do" the
				// prefix is "SRV" and the resource is "/app/op.do". With a single "$$$",
				// lastIndexOf returns 0 and substring throws, which ends in the wrapped exception
				// below.
				prefijo = uri.substring(3,uri.lastIndexOf("$$$"));
			}
			
			if(null != prefijo){
				recurso = uri.substring(uri.lastIndexOf("$$$")+3);
				
				// Obtenemos el prefijo
				prefijo = Q70ListenerUtils.getApplicationProperty("OPERACION_PRESENTACION", null, prefijo);
			}
			
			if (null != prefijo && null != recurso){
				if (tr.isTraceActive()) tr.trace("OPERACION_PRESENTACION", Q70TraceLevel.DEBUG, "URI sin máscara de entorno: " + prefijo + recurso);
			}
			else{
				 	// Thrown inside the try, so the catch below traces it and rewraps it. Callers
				 	// always receive the outer message, with this one as the cause.
				 	throw new Q70OperacionDePresentacionException(Q70ListenerUtils.class.toString(), "getRemoteURI", "El prefijo o la uri tiene un valor nulo.", null);
			}
		}catch (Exception ex) {
			if (tr.isTraceActive()) tr.trace("OPERACION_PRESENTACION", Q70TraceLevel.ERROR, "La URI de la operación remota en el atributo parameter del fichero XML de configuración " +
					"de la operación de presentación está mal construida.\n" + 
					"URI: "+uri+ "\n"+
					"Ejemplo: "+"$$$PREFIJO_URL_REMOTO$$$/aplicacion/operacion/index.do");
			throw new Q70OperacionDePresentacionException(Q70ListenerUtils.class.toString(), "getRemoteURI", "La URI de la operación remota en el atributo " +
					"parameter del fichero XML de configuración " +
					"de la operación de presentaciónestá mal construida.", ex);
		}
		
		// The value of the property named by the prefix, followed by the resource text.
		return(prefijo + recurso);
	}
	
	
	/**
	 * <p>Obtiene el recurso de una aplicación con entorno parametrizado desde la configuración de la aplicacion.</p>
	 * 
	 * @param keyPrefijo
	 * @param pathRec
	 */
	public static String getApplicationResourceURI(String keyPrefijo, String pathRec){

		// If either lookup returns null, Java concatenation inserts the text "null" into the URI.
		return (getApplicationProperty(keyPrefijo) + getApplicationProperty(pathRec));
	}

	
	/**
	 * <p>Obtiene el recurso de una aplicación con entorno parametrizado del contenedor.</p>
	 * 
	 * @param keyPrefijo
	 * @param pathRec
	 */
	public static String getGlobalResourceURI(String keyPrefijo, String pathRec){

		return (getGlobalProperty(keyPrefijo) + getGlobalProperty(pathRec));
	}


	/**
	 * <p>Anota en la sesión el predicado extra que una etiqueta de listas enlazadas o de
	 * validación remota pone en la página, para que su servlet lo acepte.</p>
	 */
	public static void permitirPredicado(HttpServletRequest request, String predicado){

		// Blank predicates are never stored, matching the early accept in isPeticionPermitida.
		if (null == predicado || 0 == predicado.trim().length()) return;
		HttpSession sesion = request.getSession();
		// HashSet is not thread-safe. Without the lock, two requests of one session could each
		// create a set and one registration would be lost.
		synchronized (Q70ListenerUtils.class) {
			Set predicados = (Set) sesion.getAttribute(PREDICADOS);
			if (null == predicados) {
				predicados = new HashSet();
				sesion.setAttribute(PREDICADOS, predicados);
			}
			// Duplicates collapse. The set keeps growing for the life of the session.
			predicados.add(predicado);
		}
	}


	/**
	 * <p>Comprueba una petición de las listas enlazadas o de la validación remota: el formulario,
	 * los campos y la función de retorno, que se escriben como código javascript, y la columna
	 * del criterio, que se escribe en la consulta SQL, son nombres; el predicado extra, que se
	 * añade tal cual a la consulta, es uno de los que las etiquetas han dado a las páginas de la
	 * sesión.</p>
	 */
	public static boolean isPeticionPermitida(HttpServletRequest request){

		String[] nombres = { "formName", "sourceTag", "targetTag", "retFunc" };
		for (int i = 0; i < nombres.length; i++) {
			String nombre = request.getParameter(nombres[i]);
			// A name may hold word characters, '$' and dots, with an optional trailing "()":
			// "miForm.campo" and "volver()" pass, "a;b" fails. An absent parameter is allowed.
			if (null != nombre && !nombre.matches("[\\w$.]*(\\(\\))?")) return false;
		}
		String columna = request.getParameter("predicateColumn");
		// Only word characters, because the column goes into the SQL text. An empty value also
		// matches.
		if (null != columna && !columna.matches("\\w*")) return false;
		String predicado = request.getParameter("extraPredicate");
		// A blank extra predicate adds nothing to the query, so it needs no session lookup.
		if (null == predicado || 0 == predicado.trim().length()) return true;
		// getSession(false) keeps the check from creating a session. With no session, any
		// non-blank extra predicate is rejected.
		HttpSession sesion = request.getSession(false);
		// Uses the same class-wide lock as permitirPredicado, so the session's HashSet is never
		// read while another request is adding to it. The lock is shared by all sessions.
		synchronized (Q70ListenerUtils.class) {
			Set predicados = null != sesion ? (Set) sesion.getAttribute(PREDICADOS) : null;
			// Compared as exact text, without trimming, so a predicate only passes when it matches
			// character for character what an etiqueta registered.
			return null != predicados && predicados.contains(predicado);
		}
	}
}
