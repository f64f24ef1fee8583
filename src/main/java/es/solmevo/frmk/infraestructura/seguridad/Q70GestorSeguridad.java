package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import n38a.exe.N38APISesion;

import n38c.exe.N38API;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase que se encarga de realizar las acciones relacionadas con la seguridad.
 * No siendo estas transparente con respecto al uso de XLNets.
 * 
 */
public class Q70GestorSeguridad implements Q70GestorSeguridadInterface,
    Q70Arrancable {

	/**
	 * Fichero de configuracion del componente de seguridad.
	 */
	private String xmlFile = null;

	/**
	 * Instancia Singleton del gestor del componente de seguridad.
	 */
	private static Q70GestorSeguridad instancia;

	/**
	 * Pagina de error de logon configurada para el componente de seguridad.
	 */
	private String logonPage = null;

	/**
	 * Indica si se cachean las listas de las funciones autorizadas del componente
	 * de seguridad.
	 */
	private boolean cachearFunciones = false;

	/**
	 * Traza para el componente de seguridad.
	 */
	private Q70Traza traza = Q70Traza.getSingleton();

	/**
	 * Crea un nuevo objeto <code>Q70InformacionSeguridadAplicacion</code>.
	 * 
	 * @param aplicacion
	 *          aplicacion
	 * @return Devuelve una instancia de
	 *         <code>Q70InformacionSeguridadAplicacion</code>.
	 * @throws Q70SeguridadException
	 *           excepcion
	 */
	public Q70InformacionSeguridadAplicacion createSecurityApplicationInfo(
	    String aplicacion) throws Q70SeguridadException {
		if (traza.isTraceActive())
			traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.INFO,
			    "Crear informacion seguridad Aplicacion");

		return new Q70InformacionSeguridadAplicacion(aplicacion);
	}

	/**
	 * Destruye la sesion.
	 * 
	 * @param info
	 *          info del gestor de la seguridad.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 */
	public void destroySession(Q70InformacionSeguridadInterface info)
	    throws Q70SeguridadException {
		if (traza.isTraceActive())
			traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.INFO,
			    "Eliminar sesion");
		// getSessionId returns null instead of throwing when the id cannot be read, so a null id
		// can reach n38APISesionDestruir.
		new N38APISesion().n38APISesionDestruir(getSessionId(info));
	}

	/**
	 * Reconstruye la informacion de la sesion de aplicacion.
	 * 
	 * @param infoSesion
	 *          informacion de la sesion.
	 * @param anterior
	 *          sesion anterior.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 */
	public void rebuildAppSecurityInfo(Q70InformacionSeguridadAplicacion infoSesion,
	    String anterior) throws Q70SeguridadException {
		if (traza.isTraceActive())
			traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.INFO,
			    "Reconstruir informacion seguridad " + infoSesion + " " + anterior);
		infoSesion.buildSecurityInf(anterior);
	}

	/**
	 * Crea un nuevo objeto <code>Q70InformacionSeguridadUsuario</code>.
	 * 
	 * @param request
	 *          peticion.
	 * @return Devuelve una instancia de
	 *         <code>Q70InformacionSeguridadUsuario</code>.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 * @throws Q70LogonException
	 *           excepcion de logon.
	 */
	public Q70InformacionSeguridadUsuario createSecurityUserInfo(
	    HttpServletRequest request) throws Q70SeguridadException,
	    Q70LogonException {
		if (traza.isTraceActive())
			traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.INFO,
			    "Crear informacion seguridad usuario");

		return new Q70InformacionSeguridadUsuario(request);
	}

	/**
	 * Reconstruye la informacion de seguridad de usuario.
	 * 
	 * @param infoSesion
	 *          infoSesion informacion de la sesion.
	 * @param request
	 *          peticion.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 * @throws Q70LogonException
	 *           excepcion de logon.
	 */
	public void rebuildUserSecurityInfo(Q70InformacionSeguridadUsuario infoSesion,
	    HttpServletRequest request) throws Q70SeguridadException,
	    Q70LogonException {
		if (traza.isTraceActive())
			traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.INFO,
			    "Reconstruir informacion seguridad " + infoSesion);

		infoSesion.buildSecurityInf(request);
	}

	/**
	 * Comprueba que ese usuario tiene autorizacion para leer ese item.
	 * 
	 * @param info
	 *          informacion de la sesion.
	 * @param item
	 *          identificador del item.
	 * @param funcion
	 *          identificador de la funcion.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 * @throws Q70AuthorizationException
	 *           excepcion de autorizacion.
	 * @throws Q70LogonException
	 *           excepcion de logon.
	 */
	public void checkAuthorization(Q70InformacionSeguridadUsuario info,
	    String item, String funcion) throws Q70SeguridadException,
	    Q70AuthorizationException, Q70LogonException {
		if (traza.isTraceActive())
			traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.INFO,
			    "Checkear autorizacion");
		// The two paths query differently. The cached path fetches the item's whole function list
		// and tests funcion against it. The non-cached path asks about funcion alone.
		if (cachearFunciones) {
			checkCachedAuthorization(info, item, funcion);
		} else {
			checkNoCachedAuthorization(info, item, funcion);
		}
	}

	/**
	 * Comprueba que ese usuario tiene autorizacion para leer ese item.
	 * 
	 * @param info
	 *          info sesion.
	 * @param itemProceso
	 *          id item.
	 * @param funcion
	 *          id funcion.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 * @throws Q70AuthorizationException
	 *           excepcion autorizacion.
	 * @throws Q70LogonException
	 *           excepcion de logon.
	 */
	private void checkCachedAuthorization(Q70InformacionSeguridadUsuario info,
	    String itemProceso, String funcion) throws Q70SeguridadException,
	    Q70AuthorizationException, Q70LogonException {
		// The cache maps an item id to a Vector of authorized function ids. A missing or empty
		// entry triggers a new query, so an item with no functions is queried on every call.
		HashMap cache = info.getSecurityAuthorizations();
		Vector funciones = (Vector) cache.get(itemProceso);
		try {
			if (funciones == null || funciones.size() == 0) {
				Document docAutorizacion = info.getToolKit().n38ItemSeguridad(
				    itemProceso);
				// checkResult runs before anything is cached, so a logon or authorization failure
				// is never stored in the cache.
				checkResult(docAutorizacion);
				// Build autorizaciones
				funciones = Q70UtilidadesXML.searchDomVector(docAutorizacion,
				    Q70Constantes.PATH_FUNCIONES_AUTORIZACION);
				// Add autorizaciones to the cache
				cache.put(itemProceso, funciones);
				// Add cache
				info.setSecurityAuthorizations(cache);
			}
		} catch (Q70UtilidadesExcepcion e) {
			throw new Q70SeguridadException(getClass().getName(),
			    "checkCachedAuthorization", "Funcion no autorizada", e);
		}
		// The match uses String equality on function ids. A denial carries no cause.
		if (!funciones.contains(funcion)) {
			throw new Q70AuthorizationException(getClass().getName(),
			    "checkCachedAuthorization", "Funcion no autorizada", null);
		}

	}

	/**
	 * Comprueba que ese usuario tiene autorizacion para leer ese item.
	 * 
	 * @param info
	 *          info sesion.
	 * @param itemProceso
	 *          id item.
	 * @param funcion
	 *          id funcion.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 * @throws Q70AuthorizationException
	 *           excepcion autorizacion.
	 * @throws Q70LogonException
	 *           excepcion de logon.
	 */
	private void checkNoCachedAuthorization(Q70InformacionSeguridadUsuario info,
	    String itemProceso, String funcion) throws Q70SeguridadException,
	    Q70AuthorizationException, Q70LogonException {
		// A Q70SeguridadException from checkResult is rethrown here with its cause dropped.
		try {
			Document docAutorizacion = info.getToolKit().n38ItemObtenerAutorizacion(
			    funcion);
			checkResult(docAutorizacion);
		} catch (Q70SeguridadException e) {
			throw new Q70SeguridadException(getClass().getName(), "checkNoCachedAuthorization", "Funcion no autorizada", null);
		}
	}

	/**
	 * Obtiene el usuario y password para acceder a la BD.
	 * 
	 * @param info
	 *          info conjunto seguridad.
	 * @param itemId
	 *          identificador del item.
	 * @return datos.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 * @throws Q70AuthorizationException
	 *           excepcion de autorizacion.
	 * @throws Q70LogonException
	 *           excepcion de logon.
	 */
	public String[] getDBUser(Q70InformacionSeguridadUsuario info, String itemId)
	    throws Q70SeguridadException, Q70AuthorizationException, Q70LogonException {
		// The expected shape is "a#b#c", giving {"a","b","c"}. StringTokenizer skips empty tokens,
		// so "a##b#c" gives the same three values. Tokens after the third are ignored. Fewer than
		// three tokens raise NoSuchElementException, which becomes Q70SeguridadException.
		String[] resultado = new String[3];
		Document docAutorizacion = info.getToolKit().n38ItemSeguridad(itemId);
		// Logon and authorization failures are raised here, before the value is parsed.
		checkResult(docAutorizacion);
		try {
			String ua = Q70UtilidadesXML.searchDomString(docAutorizacion,
			    Q70Constantes.PATH_DB_USER_PASS);
			StringTokenizer tokens = new StringTokenizer(ua, "#", false);
			resultado[0] = tokens.nextToken();
			resultado[1] = tokens.nextToken();
			resultado[2] = tokens.nextToken();
		} catch (NoSuchElementException err) {
			throw new Q70SeguridadException(getClass().getName(), "getDBUser", "No encontrado usuario/password solicitados", err);
		} catch (Q70UtilidadesExcepcion e) {
			throw new Q70SeguridadException(getClass().getName(), "getDBUser", "No encontrado usuario/password solicitados", e);
		}
		return resultado;
	}

	/**
	 * Devuelve el modo de despliegue para un item.
	 * 
	 * @param info
	 *          informacion del conjunto de seguridad.
	 * @param itemId
	 *          identificador del item.
	 * @return devuelve el modo de despliegue.
	 * @throws Q70SeguridadException
	 *           excepcion de seguridad.
	 */
	public int getCustomTagDisplayMode(Q70InformacionSeguridadUsuario info,
	    String itemId) throws Q70SeguridadException {
		return 0;
	}

	/**
	 * Recoge la informacion de seguridad de la sesion.
	 * 
	 * @param info
	 *          informacion.
	 * @param key
	 *          clave.
	 * @return informacion de seguridad.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 */
	public Object getSessionSecurityInf(Q70InformacionSeguridadInterface info,
	    String key) throws Q70SeguridadException {
		return info.getSessionSecurityInf(key);
	}

	/**
	 * Indica si la sesion esta init.
	 * 
	 * @param info
	 *          informacion.
	 * @return si la sesion esta init.
	 */
	public boolean isInitialized(Q70InformacionSeguridadInterface info) {
		try {
			// The session counts as initialized when its user id can be read; any failure reading
			// it gives false.
			return getSessionId(info) != null ? true : false;
		} catch (Q70SeguridadException e) {
			return false;
		}
	}

	/**
	 * Comprueba el estado del XML devuelto. Si viene con los codigos de sesion
	 * erronea (E002, W000, I001) lanza una Q70LogonException; si trae otro motivo
	 * lanza una Q70AuthorizationException; si no se puede procesar el XML lanza
	 * una excepcion <code>Q70SeguridadException</code>.
	 * 
	 * @param doc
	 *          documento.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 * @throws Q70AuthorizationException
	 *           excepcion autorizacion.
	 * @throws Q70LogonException
	 *           excepcion de logon.
	 */
	private void checkResult(Document doc) throws Q70SeguridadException,
	    Q70AuthorizationException, Q70LogonException {
		// The status blocks are tested in the order error, info, warning, and the first one
		// present supplies codigo. mensaje is read whether or not any block was found.
		int tipo = ' ';
		String codigo = "";
		String mensaje = "";
		if (traza.isTraceActive())
			traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.INFO,
			    "Checkear xml devuelto");
		try {
			// check xml value
			if (Q70UtilidadesXML.searchDomNode(doc, Q70Constantes.PATH_CHECK_ERROR) != null) {
				tipo = Q70Constantes.ERROR;
				codigo = Q70UtilidadesXML.searchDomString(doc,
				    Q70Constantes.PATH_CHECK_ERROR + Q70Constantes.PATH_CODIGO);
			} else if (Q70UtilidadesXML.searchDomNode(doc,
			    Q70Constantes.PATH_CHECK_INFO) != null) {
				tipo = Q70Constantes.INFO;
				codigo = Q70UtilidadesXML.searchDomString(doc,
				    Q70Constantes.PATH_CHECK_INFO + Q70Constantes.PATH_CODIGO);
			} else if (Q70UtilidadesXML.searchDomNode(doc,
			    Q70Constantes.PATH_CHECK_WARNING) != null) {
				tipo = Q70Constantes.WARNING;
				codigo = Q70UtilidadesXML.searchDomString(doc,
				    Q70Constantes.PATH_CHECK_WARNING + Q70Constantes.PATH_CODIGO);
			}
			mensaje = Q70UtilidadesXML.searchDomString(doc,
			    Q70Constantes.PATH_MOTIVO);
		} catch (Q70UtilidadesExcepcion e) {
			if (traza.isTraceActive())
				traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.ERROR,
				    "Error checkeando xml devuelto por XLNets");
			// mensaje is always still empty here, because it is assigned only by the last call in
			// the try.
			throw new Q70SeguridadException(getClass().getName(), "checkResult", mensaje, e);
		}
		// These three codes mean the session is not valid. They take precedence over any motivo
		// and raise a logon exception carrying the configured logon page, which may be null if it
		// was never configured. Any other code with a non-empty motivo becomes an authorization
		// failure. With no motivo the document is accepted, even if an error block is present.
		if (codigo.equals("E002") || codigo.equals("W000") || codigo.equals("I001")) {
			if (traza.isTraceActive()) {
				traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.INFO,
				    "Mensajes de sesion erronea " + mensaje);
			}
			throw new Q70LogonException(getClass().getName(), "checkResult " + mensaje,
			    getLogonPage(), null);
		} else if (!mensaje.equals("")) {
			// Si XLNets devuelve un motivo se lanza un error de autorizacion
			if (traza.isTraceActive()) {
				traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.INFO,
				    "Error-informacion XLNets devuelto " + mensaje);
			}
			throw new Q70AuthorizationException(getClass().getName(), "checkResult", mensaje, null);
		}
	}

	/**
	 * Obtiene las autorizaciones de la aplicacion.
	 * 
	 * @param info
	 *          informacion.
	 * @param itemId
	 *          id item.
	 * @return las autorizaciones a una aplicacion.
	 */
	public Vector getApplicationSecurityAuthorizations(
	    Q70InformacionSeguridadUsuario info, String itemId) {
		if (cachearFunciones) {
			// In cached mode this returns only what earlier checkAuthorization calls stored; for
			// an item not yet checked the result is null.
			return (Vector) (info.getSecurityAuthorizations()).get(itemId);
		} else {
			Vector result = new Vector();
			try {
				Document docAutorizacion = info.getToolKit().n38ItemSeguridad(itemId);
				checkResult(docAutorizacion);
				result = Q70UtilidadesXML.searchDomVector(docAutorizacion,
				    Q70Constantes.PATH_FUNCIONES_AUTORIZACION);
			} catch (Exception e) {
				return result;
			}
			return result;
		}
	}

	/**
	 * Ejecuta un metodo de la clase APISesion.
	 * 
	 * @param metodo
	 *          El nombre del metodo a ejecutar.
	 * @param xlnetsParametros
	 *          Array de parametros.
	 * @param clases
	 *          Clases de los parametros que se pasan.
	 * @return Document del resultado de la ejecucion del metodo.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 */
	public Document executeN38APISessionMethod(
	    Q70XLNetsAPISesionToolkitMetodos metodo, Object[] xlnetsParametros,
	    Class[] clases) throws Q70SeguridadException {
		// toString must give the exact public method name. clases must list the exact declared
		// parameter types, primitives included, because getMethod does no widening. Lookup errors
		// and exceptions thrown by the invoked method all become Q70SeguridadException without a
		// cause. Each call uses a fresh N38APISesion.
		String nombreMetodo = metodo.toString();

		if (traza.isTraceActive())
			traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.INFO,
			    "Ejecutando " + nombreMetodo);

		try {
			N38APISesion api = new N38APISesion();
			Document doc = (Document) api.getClass().getMethod(nombreMetodo,
			    clases).invoke(api, xlnetsParametros);
			return doc;
		} catch (Exception e) {
			throw new Q70SeguridadException(getClass().getName(), "executeN38APISessionMethod", "Error ejecutando " + nombreMetodo, null);
		}
	}

	/**
	 * Ejecuta un metodo de la clase N38API.
	 * 
	 * @param info
	 *          informacion.
	 * @param metodo
	 *          El nombre del metodo a ejecutar.
	 * @param xlnetsParametros
	 *          Array de parametros.
	 * @param clases
	 *          Clases de los parametros -> tiene que ser del mismo tamano que el
	 *          array anterior.
	 * @return Document del resultado de la ejecucion del metodo.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 */
	public Document executeN38APIMethod(Q70InformacionSeguridadUsuario info,
	    Q70XLNetsAPISesionToolkitMetodos metodo, Object[] xlnetsParametros,
	    Class[] clases) throws Q70SeguridadException {
		String nombreMetodo = metodo.toString();

		if (traza.isTraceActive())
			traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.INFO,
			    "Ejecutando metodo");
		try {
			// Unlike the session variant, this uses the user's own toolkit from info.
			N38API api = info.getToolKit();
			Document doc = (Document) api.getClass().getMethod(nombreMetodo,
			    clases).invoke(api, xlnetsParametros);
			return doc;
		} catch (Exception e) {
			throw new Q70SeguridadException(getClass().getName(), "executeN38APIMethod", "Error ejecutando " + nombreMetodo, null);
		}
	}

	/**
	 * Busca un nodo en el documento.
	 * 
	 * @param doc
	 *          documento.
	 * @param path
	 *          expresion de busqueda.
	 * @return El nodo encontrado o null si se produce un error.
	 */
	public Node getDomNode(Document doc, String path) {
		// null here also covers a failed search, so callers cannot tell an error apart from a
		// missing node.
		try {
			return Q70UtilidadesXML.searchDomNode(doc, path);
		} catch (Q70UtilidadesExcepcion e) {
			return null;
		}
	}

	/**
	 * Busca una lista de nodos en el documento.
	 * 
	 * @param doc
	 *          documento.
	 * @param path
	 *          expresion de busqueda.
	 * @return La lista de nodos encontrada o null si se produce un error.
	 */
	public NodeList getDomNodelist(Document doc, String path) {
		try {
			return Q70UtilidadesXML.searchDomNodeList(doc, path);
		} catch (Q70UtilidadesExcepcion e) {
			return null;
		}
	}

	/**
	 * Busca una cadena en el documento.
	 * 
	 * @param doc
	 *          documento.
	 * @param path
	 *          expresion de busqueda.
	 * @return La cadena encontrada o null si se produce un error.
	 */
	public String getDomString(Document doc, String path) {
		try {
			return Q70UtilidadesXML.searchDomString(doc, path);
		} catch (Q70UtilidadesExcepcion e) {
			return null;
		}
	}

	/**
	 * Busca un conjunto de valores en el documento.
	 * 
	 * @param doc
	 *          documento.
	 * @param path
	 *          expresion de busqueda.
	 * @return Los valores encontrados o null si se produce un error.
	 */
	public Vector getDomVector(Document doc, String path) {
		try {
			return Q70UtilidadesXML.searchDomVector(doc, path);
		} catch (Q70UtilidadesExcepcion e) {
			return null;
		}
	}

	/**
	 * Implementacion de la interfaz Q70Arrancable donde se guarda el fichero de
	 * configuracion y se lanza el configurador.
	 * 
	 * @param ficheroConfiguracion
	 *          configuracion.
	 */
	public void afterCreate(String ficheroConfiguracion) {
		// The file name is kept so reConfigure can rerun it. The configurator writes into
		// getSingleton(), so the settings reach this instance only when it is the singleton.
		this.xmlFile = ficheroConfiguracion;
		new Q70Configurador(ficheroConfiguracion).lanzarConfigurador();

	}

	/**
	 * Implementacion de la interfaz Q70Arrancable, antes de destruirse.
	 */
	public void beforeDestroy() {
	}

	/**
	 * Implementacion de la interfaz Q70Arrancable, lo vuelve a configurar.
	 */
	public void reConfigure() {
		// Properties absent from the file keep their earlier values, because nothing resets them
		// before the rerun.
		this.afterCreate(xmlFile);
	}

	/**
	 * Obtiene el valor de la propiedad de la sesion.
	 * 
	 * @param info
	 *          informacion.
	 * @return El valor de la propiedad de la sesion.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 */
	public String getSessionId(Q70InformacionSeguridadInterface info) throws Q70SeguridadException {
		try {
			// Any failure, such as a missing key, a non-Vector value, an empty Vector or an
			// exception from the lookup, returns null. Throwable is caught, so the declared
			// exception never leaves this method.
			return (String) ((Vector) getSessionSecurityInf(info, Q70Constantes.USUARIO)).get(0);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Obtiene el valor de la propiedad de la sesion.
	 * 
	 * @param info
	 *          informacion.
	 * @return El valor de la propiedad de la sesion.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 */
	public String getSessionOrganization(Q70InformacionSeguridadInterface info)
	    throws Q70SeguridadException {
		try {
			return (String) ((Vector) getSessionSecurityInf(info,
			    Q70Constantes.DEPARTAMENTO)).get(0);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Obtiene el valor de la propiedad de la sesion.
	 * 
	 * @param info
	 *          informacion.
	 * @return El valor de la propiedad de la sesion.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 */
	public String getSessionEntity(Q70InformacionSeguridadInterface info)
	    throws Q70SeguridadException {
		try {
			return (String) ((Vector) getSessionSecurityInf(info,
			    Q70Constantes.ENTIDAD)).get(0);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Comprueba la autorizacion sobre un item de seguridad a partir de la
	 * peticion.
	 * 
	 * @param peticion
	 *          peticion.
	 * @param itemSeguridad
	 *          item seguridad.
	 * @throws Q70SeguridadException
	 *           excepcion.
	 * @throws Q70AuthorizationException
	 *           excepcion autorizacion.
	 * @throws Q70LogonException
	 *           excepcion de logon.
	 */
	private void checkAuthorization(HttpServletRequest peticion,
	    String itemSeguridad) throws Q70SeguridadException,
	    Q70AuthorizationException, Q70LogonException {
		// Builds a fresh N38API from the request instead of using the user's toolkit.
		Document docAutorizacion = (new N38API(peticion)).n38ItemObtenerAutorizacion(itemSeguridad);
		checkResult(docAutorizacion);
	}

	/**
	 * Obtiene la pagina logon.
	 * 
	 * @return La pagina logon.
	 */
	protected String getLogonPage() {
		return logonPage;
	}

	/**
	 * Asigna un valor a la pagina logon.
	 * 
	 * @param valor
	 *          La pagina logon.
	 */
	protected void setLogonPage(String valor) {
		this.logonPage = valor;
	}

	/**
	 * Indica si se cachea.
	 * 
	 * @return Si se cachea.
	 */
	protected boolean isCacheable() {
		return this.cachearFunciones;
	}

	/**
	 * Indica si se debe cachear o no.
	 * 
	 * @param valor
	 *          La cadena que indica la configuracion sobre el cacheo.
	 */
	protected void setCacheable(String valor) {
		// Boolean(String) is true only for "true" ignoring case; any other value, null included,
		// gives false.
		this.cachearFunciones = new Boolean(valor).booleanValue();
	}

	/**
	 * Devuelve el singleton del gestor de seguridad.
	 * 
	 * @return El singleton del gestor de seguridad.
	 */
	public static synchronized Q70GestorSeguridad getSingleton() {
		// Lazy creation under the class lock, so concurrent first calls share a single instance.
		if (instancia == null) {
			instancia = new Q70GestorSeguridad();
		}
		return instancia;
	}
	
}
