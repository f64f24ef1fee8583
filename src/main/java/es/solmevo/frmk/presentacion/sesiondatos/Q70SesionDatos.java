package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70ManejadorPersistenciaContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70PersistenciaDesdeDynaBean;
import es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70PersistenciaDesdeXml;
import es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70PersistenciaMalInicializadaException;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70ContextoEJIERuntimeException;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;

/**
 * <p>Title: Q70SesionDatos </p>
 * <p>Description: Esta clase implementa como clase singleton.
 * Esta clase es la utilizada para seguir los flujos de datos de la información de contextos. Para ello se deberá usar su API
 * pública.
 * Se configura a partir de su fichero XML, del que se crean los contextos globales iniciales
 * que van a ser utilizados en la aplicación.
 * </p>
 */
public class Q70SesionDatos implements Q70Arrancable, Q70Configurable {

    /**
     * <p>Descripción: Clave del contexto que contiene el contexto de la 
     * operacion de presentación.</p>
     */
    public static final String CTX_OPERACION_PRESENTACION = "OP";

    /**
     * <p>Descripción: Clave del contexto que contiene el contexto de la 
     * aplicación.</p>
     */
    public static final String CTX_APLICACION = "APLICACION";
 
    /**
     * <p>Descripción: Clave del contexto que contiene el contexto de la 
     * sesion de usuario.</p>
     */
    public static final String CTX_SESION_USUARIO = "SESIONUSUARIO";

    /**
     * <p>Descripción: Clave del contexto que contiene el contexto del 
     * grupo de aplicaciones.</p>
     */
    public static final String CTX_GRUPO_APLICACIONES = "GRUPOAPLICACIONES";

    /**
     * <p>Descripción: Clave del contexto que contiene el contexto de 
     * Departamento global.</p>
     */
    public static final String CTX_GLOBAL_DEPARTAMENTO = "DEPARTAMENTO";

    /**
     * <p>Descripción: Clave del contexto que contiene el contexto de 
     * la APLICACIONGLOBAL de administracion global.</p>
     */
    public static final String CTX_GLOBAL_APLICACIONGLOBAL = "APLICACIONGLOBAL";

    /**
     * <p>Descripción: Clave del contexto que contiene el contexto de 
     * ESCENARIO global.</p>
     */
    public static final String CTX_GLOBAL_ESCENARIO = "ESCENARIO";

    /**
     * <p>Descripción: Clave del contexto que contiene el contexto de 
     * ENTIDAD global.</p>
     */
    public static final String CTX_GLOBAL_ENTIDAD = "ENTIDAD";

    /**
     * <p>Descripción: Clave del contexto que contiene el contexto de 
     * SISTEMA TECNICO global.</p>
     */
    public static final String CTX_GLOBAL_SISTEMA_TECNICO = "SISTEMATECNICO";

    /**
     * <p>Description: Cantidad de sesiones de usuarios que se supone al arrancar.
     */
    private int initialVolumenHttpSessions = 100;

    /**
     * VARIABLES USADAS PARA EL OBSERVADOR DE SESIONES (HttpSessionListener)
     * ===================================================================
     */
    /** Contendrá el listado de todas las sesiones http para la conexión con el
     * Servlet-Engine. Usada para poder detectar la invalidación de todas las
     * sesiones de un usuario.
     */
    private static Collection listaHttpSessions;
    /** Para poder imprimir las trazas. */
    private static Q70Traza traza = Q70Traza.getSingleton();
    
    /**
     * Component tag written on every trace line of this class.
     */
    private static final String ID_COMPONENTE = "SESIONDATOS";

    /**
     * <p>Descripción: Esta variable esta reservada a usada por las clases de
     * si mismas para implementar un patron singleton. 
     */
    private static Q70SesionDatos sesionDatos = null;

    /**
     * Constructor por defecto;
     */
    private Q70SesionDatos() {
    }

	/** Datos del bloque de contexto global que se esta leyendo de la configuracion. */
    private transient DatosContextoGlobalXML datosContextoGlobal;

    /**
     * Para recoger el valor para con el que se creo el componente.
     */
    private String fileNameConfiguracion;
    /**
     * La ruta base a partir de la cual se creara un fichero xml para las sesiones de usuario.
     */
    private String rutaXMLSesionUsuario;
    
    /**
     * La ruta base a partir de la cual se creara un fichero xml para las sesiones de GrupoAplicacion de usuario.
     */
    private String rutaXMLGrupoAplicacion_Prefix;
	private String rutaXMLGrupoAplicacion_Sufix;

    /**
     * <p>Description: Recogemos el objeto singleton de las instancias de esta
     * clase.
     * @return Q70SesionDatos
     */
    public static Q70SesionDatos getSingleton() {
        // Created on the first call with no lock; every later call returns that same instance.
        if (sesionDatos == null) {
            sesionDatos = new Q70SesionDatos();
        }
        return sesionDatos;
    }

   //#########################################################################
    //Metodos para la recogida de diferentes contextos en la MISMA instancia.
    //#########################################################################
    /**
     * <p>Description: Recoge el tipo de contexto asociado a un objeto-contexto
     * concreto. 
     * Podrá ser por ejemplo 'USUARIO', 'APLICACION', 'SESIONUSUARIO'.
     * @param contexto de una instancia es de donde me pide el tipo de contexto.
     * @return String definiendo el tipo de contexto al que pertenece
     * la instancia que ha preguntado por esto.
     */
    public String getContextoTipo(Q70ContextoEJIE contexto) {
        if (contexto == null)
        	return null;
    	
        // Any Q70ContextoEJIE that is not a Q70ContextoJerarquicoEJIE throws ClassCastException.
        return ((Q70ContextoJerarquicoEJIE) contexto).getTipoContexto();
    }

    /** 
     * <p>Description: Recuperamos un contexto de usuario que previamente 
     * este asociado a otro contexto.
     * @see Q70ContextoJerarquicoEJIE
     * @param contexto de la instancia me pide el tipo de contexto.
     * @param tipo de contexto que se desea recuperar.
     * @return ContextoEJIE tipo de contexto a conseguir.
     */
    public Q70ContextoEJIE getContexto(Q70ContextoEJIE contexto, String tipo) {
        // No null check, unlike getContextoTipo; a null contexto throws NullPointerException.
        return ((Q70ContextoJerarquicoEJIE) contexto).getContextoSesion(tipo);
    }

    /**
     * <p>Description: Devolvemos el contexto global en memoria del tipo e identificador pedidos.
     * Podrá ser por ejemplo 'USUARIO', 'APLICACION'.
     * @param String tipo de contexto al que pertenece.
     * @param String id de contexto que se desea.
     * @return el Q70ContextoEJIE pedido.
     */
    public Q70ContextoEJIE getContextoGlobal(String tipo, String id) {
        return Q70ContextosEnMemoriaManejador.getContexto(tipo, id);
    }

    /**
     * <p>Description: Crea un contexto de operacion de presentacion. 
     * @param context DynaBean que utilizaremos en la creacion del contexto.
     * @param ID Identificador del contexto de operacion de presentacion.
     * @return el contexto de salida creado.
     */
    public Q70ContextoEJIE crearContextoOperacion(DynaBean context, String ID) {

    	// On a persistence failure, the error is traced, given to Q70GestorDeExcepciones, and null
    	// is returned to the caller.
    	try {
	        Q70ManejadorPersistenciaContextoEJIE persistencia = getManejadorParaDynaBean(context);    	
	        return new Q70ContextoOperacion(context, persistencia, CTX_OPERACION_PRESENTACION, ID);
    	} catch (Q70PersistenciaMalInicializadaException e) {
			// The message is only built when tracing is active, so no StringBuffer work happens
			// with tracing off.
			if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, new StringBuffer().append("Error en crear persistencia por defecto, Q70PersistenciaDesdeDynaBean en clase:'").append(this.getClass()).append("','").append(CTX_OPERACION_PRESENTACION).append("','").append(ID).append("'").toString());}
			Q70GestorDeExcepciones.getSingleton().recogerThrowable(e);
		}

    	// En el caso de error finalmente devuelvo null.
    	return null;
	}
    
    //##########################################################################
    //*** Metodos para la utilizacion de contextos con fichero XML por defecto.
    //##########################################################################
    
    /**
     * <p>Description: Crea un contexto de sesión de usuario pasándole el identificado
     * del mismo.
     * Si la ruta del fichero xml es null utiliza la configurada en la
     * configuración del componente: 'rutaXMLSesionUsuario'.
     * @param string con el identificador de la sesion de usuario.
     * @return el Q70ContextoEJIE de salida creado.
     */
    public Q70ContextoEJIE crearContextoSesionUsuario(String idContextoSesion, String rutaXMLSesionUsuario)
    	throws Q70PersistenciaMalInicializadaException {
		return crearContextoSesiones(CTX_SESION_USUARIO, idContextoSesion, rutaXMLSesionUsuario);
    }
    
    /**
     * <p>Description: Crea un contexto de grupo de aplicaciones pasándole el identificado
     * del mismo.
     * Si la ruta del fichero xml es null utiliza la configurada en la
     * configuración del componente: 'rutaXMLGrupoAplicacion_Prefix' y 'rutaXMLGrupoAplicacion_Sufix'.
     * @param string con el identificador del grupo de aplicaciones.
     * @return el Q70ContextoEJIE de salida creado.
     */
    public Q70ContextoEJIE crearContextoGrupoAplicacion(String idContextoSesion, String rutaXMLGrupoAplicacion)
    	throws Q70PersistenciaMalInicializadaException {
		return crearContextoSesiones(CTX_GRUPO_APLICACIONES, idContextoSesion, rutaXMLGrupoAplicacion);
    }

	/**
	 * @param tipoContexto con el tipo de contexto de sesion (SESIONUSUARIO, GRUPOAPLICACIONES).
     * @param idContextoSesion con el identificador del contexto de sesión.
     * @param string con la ruta del fichero XML con el contenido del contexto.
     * @return el Q70ContextoEJIE de salida creado.
	 * @throws Q70PersistenciaMalInicializadaException Si el contexto a crear no esta configurado correctamente.
	 */
	private synchronized Q70ContextoEJIE crearContextoSesiones(String tipoContexto, String idContextoSesion,
			String rutaContexto)
		throws Q70PersistenciaMalInicializadaException {
		
		// Synchronized on the singleton, so look-up, creation and addContexto act as one step. Two
		// sessions of the same user cannot both load the XML and both raise the persisted counter.
		Q70ContextoSesionUsuario contexto = null;
		try {
			// A missing context is signalled by Q70ContextoEJIERuntimeException, and this method
			// takes that as the cue to create it. The stored context must be a
			// Q70ContextoSesionUsuario, otherwise the cast throws ClassCastException.
			contexto = (Q70ContextoSesionUsuario) Q70ContextosEnMemoriaManejador.getContexto(tipoContexto, idContextoSesion);
			// aumentara el contador de sesiones del contexto de sesion.
			contexto.incremetarContadorSesiones();
		} catch (Q70ContextoEJIERuntimeException e) {
			// creo el contexto de sesion, le pongo un contador de sesiones a 1 y lo añado a la lista.
			contexto = (Q70ContextoSesionUsuario) crearContextoSesionesDeXML(tipoContexto, idContextoSesion, rutaContexto);
			// The context is registered only after crearContextoSesionesDeXML returned. If that
			// method throws, nothing is left in memory.
			Q70ContextosEnMemoriaManejador.addContexto(contexto);
			
			if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer().append("Creado contexto de sesion:'").append(idContextoSesion).append("' de '").append(tipoContexto).append("' en la clase:").append(Q70ContextosEnMemoriaManejador.class.toString()).toString());}
		}
		
        return contexto;
	}
    
    /**
     * Crea un contexto de sesión a partir de un fichero XML, que será el fichero donde se va
     * a mantener persistencia.
     * Si no se indica la ruta del fichero se toma la de la configuracion del componente.
     * 
     * @param string que definirá el tipo de contexto, por ejemplo 'SESIONUSUARIO', o 'GRUPOAPLICACIONES'.
     * @param string con el identificador del contexto de sesion.
     * @param string con la ruta del fichero XML, o null para usar la configurada.
     * @return el Q70ContextoEJIE de salida creado.
     */
    private Q70ContextoJerarquicoEJIE crearContextoSesionesDeXML(
    		String tipoContextoSesion, String idContextoSesion,
    		String rutaContexto)
    throws Q70PersistenciaMalInicializadaException {
    	Q70ContextoSesionUsuario contextoSesion = null;
    	
    	// se debera tomar la configuracion correspondiente para la creacion de la persistencia.
		if (rutaContexto == null) {
			if (tipoContextoSesion.equals(CTX_SESION_USUARIO)){
				// All user sessions without an explicit path share the single configured file. Any
				// other type keeps a null path.
				rutaContexto = this.rutaXMLSesionUsuario;
			} else if (tipoContextoSesion.equals(CTX_GRUPO_APLICACIONES)){
				// With no explicit path, each group gets its own file named prefix + id + suffix.
				// Example: "grupos/" + "G1" + ".xml" gives "grupos/G1.xml". A prefix or suffix
				// that was never configured is appended as the text "null".
				rutaContexto = new StringBuffer().append(rutaXMLGrupoAplicacion_Prefix).append(idContextoSesion).append(rutaXMLGrupoAplicacion_Sufix).toString();
			}
		}

		Q70ManejadorPersistenciaContextoEJIE persistencia = getManejadorParaXML(rutaContexto);
    	
    	// Both supported types build the same class. Any other type leaves contextoSesion null,
    	// and the throw below is reached before it is used.
    	if (tipoContextoSesion.equals(CTX_SESION_USUARIO)) {
    		contextoSesion = new Q70ContextoSesionUsuario(persistencia.toDynaBean(), persistencia, tipoContextoSesion, idContextoSesion);
    	} else if (tipoContextoSesion.equals(CTX_GRUPO_APLICACIONES)) {
    		contextoSesion = new Q70ContextoSesionUsuario(persistencia.toDynaBean(), persistencia, tipoContextoSesion, idContextoSesion);
    	}
    	
    	String contador = null;
		String lastAccess = null;
    	try {
    		// Si es una sesion de usuario.
    		if (tipoContextoSesion.equals(CTX_SESION_USUARIO)) {
        		contador = "contadorSesionesUsuario";
        		lastAccess = "lastAccessUsuario";

        	} else if (tipoContextoSesion.equals(CTX_GRUPO_APLICACIONES)) {
    			contador = "contadorSesionesGrupoAplic";
        		lastAccess = "lastAccessGrupoAplic";

        	} else {
        		// Any type other than SESIONUSUARIO or GRUPOAPLICACIONES ends here. The XML
        		// persistence has already been created by then, but nothing is added to memory.
        		throw new Q70ContextoEJIERuntimeException(ID_COMPONENTE, this.getClass().getName(), "crearContextoSesionesDeXML()", new StringBuffer().append("El contexto que se intenta crear es incorrecto:'").append(tipoContextoSesion).append("','").append(idContextoSesion).append("'").toString(), null);
        	}
        	// The XML must define the counter property with an Integer value. An unknown property
        	// gives IllegalArgumentException, which is traced and rethrown below. A null value
        	// fails on intValue().
        	Integer numSesiones = (Integer) contextoSesion.get(contador);
        	// The persisted counter is raised only when the context is first loaded into memory.
        	// Example: the file holds 3; the first session of this JVM makes it 4 with an
        	// in-memory count of 1, and a second session only makes the in-memory count 2.
        	contextoSesion.set(contador, new Integer(numSesiones.intValue() + 1));
        	Long timeLastAccess = new Long(System.currentTimeMillis());
        	contextoSesion.set(lastAccess, timeLastAccess);
        	
        	// marco al contexto el numero de sesiones que contiene.
        	contextoSesion.incremetarContadorSesiones();
    	} catch (IllegalArgumentException e) {
			if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, new StringBuffer().append("'").append(contador).append("' o '").append(lastAccess).append("' no existe la configuracion del contexto de sesion a crear:").append(contextoSesion.getClass().toString()).append(",'").append(tipoContextoSesion).append("','").append(idContextoSesion).append("'").toString());}
			throw e;
    	}
    	
    	// se salva el contenido del contexto en el fichero.
    	contextoSesion.getManejadorPersistencia().doSaveContexto();

        return contextoSesion;
    }

    /**
     * Crea un contexto a partir del fichero XML que se pasa como parametro de entrada.
     * El contexto será de tipo Q70ContextoBasico 
     * @param string con el tipo de contexto a crear.
     * @param string Identificador del contexto.
     * @param string con la ruta del fichero XML con el contenido del contexto.
     * @return el Q70ContextoEJIE de salida creado.
     */
    public Q70ContextoEJIE crearContexto(String tipoContexto, String idContexto, String rutaXMLContexto)
    		throws Q70PersistenciaMalInicializadaException {
        Q70ManejadorPersistenciaContextoEJIE persistencia = getManejadorParaXML(rutaXMLContexto);
        
        return new Q70ContextoBasico(persistencia.toDynaBean(), persistencia, tipoContexto, idContexto);
    }

    //##########################################################################
    //*** Metodos para la utilizacion de contextos con fichero XML por defecto.
    //##########################################################################
    /**
     * <p>Description: Este metodo se utilizara para cargar contextos globales
     * del tipo 'APLICACIONGLOBAL'.
     * @param String con el valor del identificador del contexto.
     * @param String con la ruta del fichero XML del contexto.
     */
    public void crearContextoGlobalAplicacion(String idContexto, String rutaXMLDefBasico)
    	throws Q70PersistenciaMalInicializadaException {
		// Failures are traced and reported inside crearContextoGlobal. The exception declared here
		// is never raised by this call.
		this.crearContextoGlobal(CTX_GLOBAL_APLICACIONGLOBAL, idContexto, rutaXMLDefBasico, null);
    }

    /**
     * <p>Description: Recogemos todos los contextos globales cargados en la
     * arquitectura.
     * @return el List de todos los Q70ContextoEJIE globales.
     */
    public Collection getContextosGlobales() {
    	// Never null. Types with no contexts in memory throw and are skipped, so the result may be
    	// empty. The order is SISTEMATECNICO, ENTIDAD, ESCENARIO, APLICACIONGLOBAL, DEPARTAMENTO.
    	ArrayList contextos = new ArrayList();
    	
    	// Se recogen los contextos de cada tipo global; los tipos sin contextos en memoria se ignoran.
		try {
			CollectionUtils.addAll(contextos, Q70ContextosEnMemoriaManejador.getContextosDeTipo(CTX_GLOBAL_SISTEMA_TECNICO).iterator());
    	} catch (Q70ContextoEJIERuntimeException e) {}
		try {
			CollectionUtils.addAll(contextos, Q70ContextosEnMemoriaManejador.getContextosDeTipo(CTX_GLOBAL_ENTIDAD).iterator());
    	} catch (Q70ContextoEJIERuntimeException e) {}
		try {
			CollectionUtils.addAll(contextos, Q70ContextosEnMemoriaManejador.getContextosDeTipo(CTX_GLOBAL_ESCENARIO).iterator());
    	} catch (Q70ContextoEJIERuntimeException e) {}
		try {
			CollectionUtils.addAll(contextos, Q70ContextosEnMemoriaManejador.getContextosDeTipo(CTX_GLOBAL_APLICACIONGLOBAL).iterator());
    	} catch (Q70ContextoEJIERuntimeException e) {}
		try {
			CollectionUtils.addAll(contextos, Q70ContextosEnMemoriaManejador.getContextosDeTipo(CTX_GLOBAL_DEPARTAMENTO).iterator());
    	} catch (Q70ContextoEJIERuntimeException e) {}
        
		return contextos;
    }

    /**
     * <p>Description: Recogemos todos los contextos de usuarios activos cargados en la
     * arquitectura.
     * @return el List de todos los Q70ContextoEJIE de usuarios activos, o null si no hay ninguno.
     */
    public Collection getContextosUsuarios() {
		try {
			// Returns null instead of an empty collection when no user session context is in
			// memory.
			return Q70ContextosEnMemoriaManejador.getContextosDeTipo(CTX_SESION_USUARIO);
    	} catch (Q70ContextoEJIERuntimeException e) {
    		return null;
    	}
    }

    /**
     * <p>Description: Crea una persistencia a XML.</p>
     */
    private Q70ManejadorPersistenciaContextoEJIE getManejadorParaXML(String rutaXMLContexto)
    	throws Q70PersistenciaMalInicializadaException {
        
        return new Q70PersistenciaDesdeXml(rutaXMLContexto);
    }

    /**
     * <p>Description: Crea una persistencia para un DynaBean.
     * </p>
     */
    private Q70ManejadorPersistenciaContextoEJIE getManejadorParaDynaBean(DynaBean context)
    	throws Q70PersistenciaMalInicializadaException {
    
        return new Q70PersistenciaDesdeDynaBean(context);
    }
    
    //fin 'Metodos para la utilizacion de contextos con fichero XML por defecto.

    
    //##########################################################################
    
    /**
     * <p>Description: Añadimos una lista de contexto al contexto actual.
     * @param lista de contexto a añadir.
     * @return el Q70ContextoEJIE sobre el cual ha añadido 
     * la lista de contextos.
     */
    public Q70ContextoEJIE addListaContextos(Q70ContextoEJIE contexto, List lista) {
        ((Q70ContextoJerarquicoEJIE) contexto).setContextoLista(lista);
        return contexto;
    }

    /**
     * <p>Description: Recogemos la lista de contexto para ese 
     * Q70ContextoEJIE.
     * @return el List que pide el contexto de entrada.
     */
    public List getListaContextos(Q70ContextoEJIE contexto) {
        return ((Q70ContextoJerarquicoEJIE) contexto).getContextoLista();
    }

    /**
     * <p>Description: Realizamos el volcado de lo que haya en memoria
     * para la persistencia del contexto.
     * Para ello invocaremos al método 'doSaveContexto()' del manejador de persistencia de 
     * contexto.
     * @param contexto de usuario al que se le debe realizar la persistencia.
     */
    public void doSaveContextosDeSesion(Q70ContextoEJIE contexto) {
    	Q70ContextoJerarquicoEJIE contextoSesion = null; 

    	// *** ** ************** *** * comenzamos por la sesion del usuario.  *** * ***** ********* ** ***
    	contextoSesion = ((Q70ContextoJerarquicoEJIE) contexto).getContextoSesion(CTX_SESION_USUARIO);
    	
    	// Either level may be absent. Each one is saved independently.
    	if (contextoSesion == null) {
        	if (traza.isTraceActive()) {traza.trace(ID_COMPONENTE, Q70TraceLevel. DEBUG, "doSaveContextoSesionUsuario() NO tiene contexto de SesionUsuario que salvar.");}
        } else {
	        // actualizamos la ultima vez que se ha accedido al contexto, para que en las llamadas que en un
	        // futuro se realicen al contexto se sepa el tiempo que lleva sin renovarse.
        	contextoSesion.set("lastAccessUsuario", new Long(System.currentTimeMillis()));

        	// Locking on the context serialises concurrent saves of the same session context.
        	// lastAccess is set just before the lock, and the save writes it.
        	synchronized (contextoSesion) {
        		// persistimos actualizando a la vez la ultima vez que se accedio.
        		contextoSesion.getManejadorPersistencia().doSaveContexto();
        	}
        }

    	// *** ** ************** *** * comenzamos por el grupo aplicacion.  *** * ***** ********* ** ***
    	contextoSesion = ((Q70ContextoJerarquicoEJIE) contexto).getContextoSesion(CTX_GRUPO_APLICACIONES);
    	
    	if (contextoSesion == null) {
        	if (traza.isTraceActive()) {traza.trace(ID_COMPONENTE, Q70TraceLevel. DEBUG, "doSaveContextoSesionUsuario() NO tiene contexto de GrupoAplicaciones que salvar.");}
        } else {
	    	
	    	// actualizamos la ultima vez que se ha accedido al contexto, para que en las llamadas que en un
	    	// futuro se realicen al contexto se sepa el tiempo que lleva sin renovarse.
	        contextoSesion.set("lastAccessGrupoAplic", new Long(System.currentTimeMillis()));
	
	    	synchronized (contextoSesion) {
	    		// persistimos actualizando a la vez la ultima vez que se accedio.
	    		contextoSesion.getManejadorPersistencia().doSaveContexto();
	    	}
        }
    }

    /**
     * Este metodo es para la invalidacion de todas las sesiones de usuarios que posea
     * un usuario. 
     * @param String con el identificador del usuario. 
     */
    public void invalidateAllContextoSesionUsuario(String idContexto) {

    	this.removeAllContextoSesionUsuario(idContexto);
    }

    /*
     * Este metodo es para la decrementar en 1, el contador de sesiones del usuario y del grupo de aplicaciones.
     * Cuando el numero de sesiones de un contexto es 0, se elimina el contexto de memoria.
     */
    public void invalidateContextosDeSesion(Q70ContextoEJIE contexto) {

    	Q70ContextoSesionUsuario contextoSesion;
    	
    	// *** ** ***********  *** * comenzamos por la sesion del usuario.  *** * ***** ********* ** ***
   
    	// Recogo el contexto si lo tuviera, para decrementar su contador de numero de sesiones.
    	contextoSesion = (Q70ContextoSesionUsuario) ((Q70ContextoJerarquicoEJIE) contexto).getContextoSesion(CTX_SESION_USUARIO); 
    	
    	// Each level present gets its counter lowered. A context without either level changes
    	// nothing.
    	if (contextoSesion != null) {
        	doInvalidateContextoSesion(contextoSesion, CTX_SESION_USUARIO, "contadorSesionesUsuario");
        }

    	// *** ** ***********  *** * comenzamos por el grupo aplicacion.  *** * ***** ********* ** ***
    	
    	contextoSesion = (Q70ContextoSesionUsuario) ((Q70ContextoJerarquicoEJIE) contexto).getContextoSesion(CTX_GRUPO_APLICACIONES);
    	
    	if (contextoSesion != null) {
    		doInvalidateContextoSesion(contextoSesion, CTX_GRUPO_APLICACIONES, "contadorSesionesGrupoAplic");
    	}
    }
    
    /**
     * Metodo para contabilizar la invalidacion de una sesion desde alguno de los contextos. A tener en cuenta 
     * que el 'contextoSesion' que se le pasa como parametro no debe ser null.
     * @param contextoSesion, el contexto de tipo Q70ContextoSesionUsuario con el que se debe realizar la manipulacion.
     * @param tipoCtx, el tipo de contexto de la sesion, puede ser : 'SESIONUSUARIO','GRUPOAPLICACIONES'.
     * @param nomPropContador, el nombre de la propiedad en la que se almacena el numero de sesiones de un tipo
     * de contexto.
     */
     private synchronized void doInvalidateContextoSesion(Q70ContextoSesionUsuario contextoSesion, 
    		 String tipoCtx, String nomPropContador) {
    	
    	// Runs under the same lock as crearContextoSesiones, so a count going down and a count
    	// going up for the same id never interleave. The in-memory counter counts HTTP sessions in
    	// this JVM; the persisted property is only lowered once that counter reaches 0.
    	contextoSesion.decrementarContadorSesiones();
    	if (contextoSesion.getContadorSesiones() == 0){
    		// cuando el contador de sesiones es cero, eliminamos el contexto de la lista.
    		Q70ContextosEnMemoriaManejador.removeContexto(tipoCtx, contextoSesion.getIdContexto());
    		
    		// decremento el numero de sesiones del usuario/grupo .
    		Integer numSesiones = (Integer) contextoSesion.get(nomPropContador);
        	// The persisted property goes down only when this JVM drops the context. If the file
        	// holds 2, it becomes 1 and the file is kept. If it holds 1, it becomes 0, is saved,
        	// and then the file is deleted. The save comes before the delete.
        	contextoSesion.set(nomPropContador, new Integer(numSesiones.intValue() - 1));
        	contextoSesion.getManejadorPersistencia().doSaveContexto();
        	
        	// cuando la cantidad de usuarios/grupos es cero, eliminamos el fichero del contexto
        	if (((Integer) contextoSesion.get(nomPropContador)).intValue() == 0) {
        		contextoSesion.getManejadorPersistencia().doDeleteContexto();
        	}
        }
	}

	/**
     * <p>Description: Eliminamos el contexto tomándolo de la lista de
     * contexto.
     * @param String tipo de contexto a eliminar.
     * @return Q70ContextoEJIE de entrada, o null si el contexto a eliminar es el propio contexto de entrada.
     */
    public Q70ContextoEJIE removeContexto(Q70ContextoEJIE contexto, String tipo) {
        // Only a different, linked context is removed. Asking to remove the context itself returns
        // null and changes nothing, and a missing type returns the input unchanged.
        Q70ContextoJerarquicoEJIE contextoEliminar = ((Q70ContextoJerarquicoEJIE) contexto).getContextoSesion(tipo);
        if (contexto == contextoEliminar)
        	return null;
        if (contextoEliminar != null)
        	((Q70ContextoJerarquicoEJIE) contexto).removeContextoSesion(contextoEliminar);
        return contexto;
    }

    /**
     * <p>Description: Añadimos al contexto actual un contexto expecificado 
     * mediante un DynaBean.
     * @param String tipo de contexto a añadir.
     * @param DynaBean que utilizaremos en la creacion del contexto a añadir.
     * @param ID Identificador del contexto a añadir.
     * @return el contexto de entrada, o null si no se pudo crear la persistencia.
     */
    public Q70ContextoEJIE addContexto(Q70ContextoEJIE contexto, DynaBean context, String tipo, String ID) {
    	Q70ManejadorPersistenciaContextoEJIE persistencia = null;

    	try {
    		// On a persistence failure nothing is added, and null is returned instead of the input
    		// context.
    		persistencia = getManejadorParaDynaBean(context);
    		Q70ContextoBasico contextoAnyadir = new Q70ContextoBasico(context,persistencia, tipo, ID);
    		((Q70ContextoJerarquicoEJIE) contexto).addContextoSesion(contextoAnyadir);
    	} catch (Q70PersistenciaMalInicializadaException e) {
			if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, new StringBuffer().append("Error en crear persistencia por defecto, Q70PersistenciaDesdeDynaBean en clase:'").append(this.getClass()).append("','").append(tipo).append("','").append(ID).append("'").toString());}
			Q70GestorDeExcepciones.getSingleton().recogerThrowable(e);
			return null;
		}
        return contexto;
    }
    
    /**
     * <p>Description: Actualizamos los valores del contexto pedido.
     * Para ello haremos una llamada al método 'doGetContexto'
     * del manejador de persistencia de este contexto.
     * @param contexto que debemos refrescar para poder ver sus datos.
     */
    public void doRefreshContexto(Q70ContextoEJIE contexto) {
        // A null context is ignored.
        if (contexto == null)
        	return;
        ((Q70ContextoJerarquicoEJIE) contexto).getManejadorPersistencia().doGetContexto();
    }
    
    //##########################################################################
    //******************* XXXX ***************** XXXX ***************** XXXX XXXX
    // *********** Metodos necesarios para la gestion del manejo de las sesiones.
    //******************* XXXX ***************** XXXX ***************** XXXX XXXX
    
    /**
     * Este metodo se debe invocar desde el observador 
     * @param contextoSesion
     */
    public void addContextoSesionUsuario(HttpSession contextoSesion) {
    	
    	if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer().append("***** addContextoSesionUsuario, id:").append(contextoSesion.getId()).append(".........................").toString());}
        
    	// Se añade la sesion http a la lista de sesiones.
        listaHttpSessions.add(contextoSesion);

		if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer().append("***** addContextoSesionUsuario:").append(this.getMensaje(contextoSesion)).toString());}
    }

    /*
     * Este metodo es para cuando se invalida la sesion del usuario, por la razon que sea 
     */
    public void removeContextoSesionUsuario(HttpSession httpSession) {
    	if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer().append("***** removeContextoSesionUsuario, id:").append(httpSession.getId()).append(".........................").toString());}
    	
        listaHttpSessions.remove(httpSession);
        
		if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer().append("***** removeContextoSesionUsuario:").append(this.getMensaje(httpSession)).toString());}
    }
    
    /*
     * Eliminar todas las sesiones del usuario. De tal forma que se invalidan.
     */
    private synchronized void removeAllContextoSesionUsuario(final String idContexto) {
    	if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer().append("***** removeAllContextoSesionUsuario (invalidando sesiones) de usuario:'").append(idContexto).append("'").toString());}
    	
    	// creo una lista que me permita recoger todas las sesiones que debo invalidar. Los 5 de inicialización es una reserva.
    	final Collection listaHttpSessionDelUsuario = new ArrayList(5);
    	
    	// recogo todas las sesiones que se deberan invalidar (de una copia tomada con el bloqueo del conjunto sincronizado)
   		CollectionUtils.forAllDo(new ArrayList(Q70SesionDatos.this.listaHttpSessions),
   				new Closure() {
            		public void execute(Object httpSession) {
            			// Sessions keep their context under the attribute "contexto". Sessions
            			// without it are traced and skipped.
            			Object contexto = ((HttpSession) httpSession).getAttribute("contexto");
            			if (contexto != null) {
            				Q70ContextoEJIE contextoUsuario = Q70SesionDatos.this.getContexto((Q70ContextoEJIE) contexto, Q70SesionDatos.CTX_SESION_USUARIO);
            				if (contextoUsuario != null && contextoUsuario.getIdContexto().equals(idContexto)) {
            					listaHttpSessionDelUsuario.add(httpSession);
            				}
            			} else {
                    		if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer().append("***** removeAllContextoSesionUsuario: Sesion sin contexto:'").append(((HttpSession) httpSession).getId()).append("'").toString());}
            			}
            		}
               	}
   			);
   		
   		// Recorro todas las sesiones para invalidarlas
    	CollectionUtils.forAllDo(listaHttpSessionDelUsuario,
				new Closure() {
        			public void execute(Object httpSession) {
        				((HttpSession) httpSession).invalidate();
                    	if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "***** removeAllContextoSesionUsuario: Sesion invalidada correctamente.");}
        			}
           		}
		);
    	
		if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer().append("***** removeAllContextoSesionUsuario. Numero sesiones usuario invalidadas:").append(listaHttpSessionDelUsuario.size()).toString());}
    }

    private String getMensaje(HttpSession contextoSesion) {
    	// 100 is only an initial capacity; the buffer grows as needed.
    	StringBuffer texto = new StringBuffer(100);
    	
    	texto.append("IdSesion:'");
        texto.append(contextoSesion.getId());
    	
    	Object contextoAtributo = contextoSesion.getAttribute("contexto");
	
        if (contextoAtributo == null) {
        	texto.append("', No tiene contexto en la sesion");
        } else {
        	Q70ContextoEJIE contexto = this.getContexto((Q70ContextoEJIE) contextoAtributo, Q70SesionDatos.CTX_SESION_USUARIO);
    		texto.append("', ContextoUsuario:");
    		texto.append(contexto == null ? "null" : contexto.getIdContexto());
    		
    		contexto = this.getContexto((Q70ContextoEJIE) contextoAtributo, Q70SesionDatos.CTX_GRUPO_APLICACIONES);
    		texto.append("', ContextoGrupoAplicacion:");
    		texto.append(contexto == null ? "null" : contexto.getIdContexto());
        }

    	return texto.toString();
    }
    
    //######################################################################################
    //*** *** Metodos necesarios por la interface Q70Configurable' para configurar el componente.
    //######################################################################################

	/* (non-Javadoc)
	 * @see es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable#beginConfiguration()
	 */
	public void beginConfiguration() {
	}

	/* (non-Javadoc)
	 * @see es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable#endConfiguration()
	 */
	public void endConfiguration() {
	}

	/* (non-Javadoc)
	 * @see es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable#beginList(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void beginList(String name, String namespace, String qualifiedName) {
		if (name.equals("listaObservadores")) {
			// The observer list exists only inside a listaObservadores list. An observadorContexto
			// property outside one fails on a null list. A block without the list leaves it null,
			// and no observers are attached.
			this.datosContextoGlobal.listaObservadores = new ArrayList(2); 
		}
	}

	/* (non-Javadoc)
	 * @see es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable#endList(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endList(String name, String namespace, String qualifiedName) {
	}

	/* (non-Javadoc)
	 * @see es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable#beginStructure(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void beginStructure(String name, String namespace, String qualifiedName) {
		// Every structure start replaces the holder, so rutaXML, tipoContexto, idContexto and
		// observers from one block never carry over into the next.
		this.datosContextoGlobal = new DatosContextoGlobalXML();
	}

	/* (non-Javadoc)
	 * @see es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable#endStructure(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endStructure(String name, String namespace, String qualifiedName) {
    	// A la hora de configurar se debe crear un contexto para cada uno de los bloques de contexto que contiene el fichero XML.
    	// creo un contexto global con los datos del bloque de Contexto que se acaba de leer.
    	if (name.equals("contextoXML")) {
    		// The global context is built when the contextoXML structure closes, so all its
    		// properties must appear before that point.
    		this.crearContextoGlobal(datosContextoGlobal.tipoContexto, datosContextoGlobal.idContexto, datosContextoGlobal.rutaXmlContexto, datosContextoGlobal.listaObservadores);
    	}
	}

	/**
	 * <p>Description: Creación de un contexto global (del tipo que sea) a partir de sus
	 *  propiedades de tipo, identificador y path del XML.<p>
	 * @param String campoTipoContexto - el tipo del contexto global (escenario, sistema técnico, etc).
	 * @param String campoIdContexto - el identificador del contexto a crear.
	 * @param String campoRutaXmlGlobal - la ruta del fichero XML a partir del que se creará el contexto.
	 * @param List - la lista de los observadores con los que configurar el comportamiento del contexto.
	 * 
	 */
	private void crearContextoGlobal(String campoTipoContexto, String campoIdContexto, String campoRutaXmlGlobal, List listaObservadores) {
		Q70PersistenciaDesdeXml manejador = null;
		
		try {
			// se crea la persistencia XML y el DynaBean del contexto.
			manejador = new Q70PersistenciaDesdeXml(campoRutaXmlGlobal);
    		DynaBean dynaBean = manejador.toDynaBean();
    		
    		// creacción del contexto global con el DynaBean.
    		Q70ContextoJerarquicoEJIE contexto = new Q70ContextoGlobal(dynaBean, manejador, campoTipoContexto, campoIdContexto);
    		// meto el contexto en memoria.
    		Q70ContextosEnMemoriaManejador.addContexto(contexto);
            
    		// Si hay algún observador para asociar al contexto.
    		if (listaObservadores != null) {
    			Object observador;
    			Iterator it = listaObservadores.iterator();
    			// recorro la lista asociar el observador.
    			while (it.hasNext()) {
    				String nombreObservador = (String) it.next();
    				Class claseObservador = null;
    				
		        	try {
    	    			claseObservador = Class.forName(nombreObservador);
 
		        		try {
		        			// se intenta primero recoger la instancia mediante 'getSingleton'.
		        			observador = claseObservador.getMethod("getSingleton", null).invoke(null, null);
			        	} catch (NoSuchMethodException e) {
			        		try {
			        			// si la clase no es un singleton se crea una instancia nueva.
			        			observador = claseObservador.newInstance();
			        		} catch (InstantiationException ee) {
			        			this.trazaObservador(e, nombreObservador);
			        			continue;
			        		} catch (IllegalAccessException ee) {
			        			this.trazaObservador(e, nombreObservador);
			        			continue;
			        		}
			        	} catch (IllegalAccessException e) {
		        			this.trazaObservador(e, nombreObservador);
		        			continue;
			        	} catch (InvocationTargetException e) {
		        			this.trazaObservador(e, nombreObservador);
		        			continue;
			        	}
	        		} catch (ClassNotFoundException e) {
	        			this.trazaObservador(e, nombreObservador);
	        			continue;
		    		}
    				
		    		try {
		    			if (observador != null)
		    				contexto.addContextoListener((Q70ContextoEJIEObservador) observador);
		        	} catch (ClassCastException e) {
		    			this.trazaObservador(e, nombreObservador);
		        		continue;
		        	}
				}
			}
		} catch (Q70PersistenciaMalInicializadaException e) {
			// A persistence failure adds nothing to memory. It is traced and handed to
			// Q70GestorDeExcepciones instead of being thrown, so configuration continues with the
			// next block.
			if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, new StringBuffer().append("Error en crear persistencia del contexto, Q70PersistenciaDesdeXml en clase:'").append(this.getClass()).append("','").append(campoTipoContexto).append("','").append(campoIdContexto).append("'").toString());}
			Q70GestorDeExcepciones.getSingleton().recogerThrowable(e);
		}
	}

	private void trazaObservador(Exception exception, String nombreObservador){
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, 
            	new StringBuffer()
            		.append("Error en xml de configuracion observadorContexto valor:'")
            		.append(nombreObservador)
            		.append("' excepcion:")
            		.append(exception.getClass())
            		.append(":")
            		.append(exception.getMessage())
            		.toString()
            );}
	}
	
	/* (non-Javadoc)
     * @see es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable#beginProperty(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public void beginProperty(String name, String value, String namespace, String qualifiedName) {
        if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer().append("VALOR DE LA PROPIEDAD...").append(name).append("...").append(value).toString());}
        
        // Las propiedades de los contextos globales se guardan en los datos del bloque de contexto que se esta leyendo.
        if (name.equals("rutaXML")) {
            // These context properties require an open structure, because datosContextoGlobal is
            // null until the first beginStructure.
            datosContextoGlobal.rutaXmlContexto = value;
        } else if (name.equals("tipoContexto")) {
        	datosContextoGlobal.tipoContexto = value;
        } else if (name.equals("idContexto")) {
        	datosContextoGlobal.idContexto = value;
        } else if (name.equals("observadorContexto")) {
        	datosContextoGlobal.listaObservadores.add(value);
        }
        
    	if (name.equals("initialVolumenHttpSessions")) {
    		try {
    			// An invalid integer is traced and the previous value is kept (100 by default). It
    			// only sizes the HashSet when the set is first created.
    			initialVolumenHttpSessions = Integer.parseInt(value);
    		} catch (NumberFormatException e) {
                if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en xml de configuracion de Q70SesionDatos, la propiedad 'initialVolumenHttpSessions' tiene que ser un entero.");}
            }
    		
            return;
        }

    	if (name.equals("rutaXMLSesionUsuario")) {
    		this.rutaXMLSesionUsuario = value;
            return;
        }

    	if (name.equals("rutaXMLGrupoAplicacion_Prefix")) {
    		rutaXMLGrupoAplicacion_Prefix = value;
            return;
        }

    	if (name.equals("rutaXMLGrupoAplicacion_Sufix")) {
    		rutaXMLGrupoAplicacion_Sufix = value;
            return;
        }
    }

	/* (non-Javadoc)
	 * @see es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable#endProperty(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endProperty(String name, String namespace, String qualifiedName) {
	}

    //##############################################################
    //*** Metodos necesarios por la interface 'Q70Arrancable'.
    //##############################################################

	/* (non-Javadoc)
	 * @see es.solmevo.frmk.control.arranque.Q70Arrancable#afterCreate(java.lang.String)
	 */
	public void afterCreate(String fileNameConfiguracion) {
        // Kept so reConfigure can read the same file again.
        this.fileNameConfiguracion = fileNameConfiguracion;
		this.configure(fileNameConfiguracion);
	}


	/**
	 * <p>Description: Se puede implementar para que cuando el componente vaya a ser eliminado (apagado)
	 * antes de esto realice todo lo necesario para que posteriormente pueda arrancar correctamente.
	 */
	public void beforeDestroy() {
        if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.INFO, new StringBuffer().append("beforeDestroy():").append(this.getClass().toString()).toString());}
        // Only the in-memory contexts are reconfigured; the HTTP session set is left as it is.
        this.reConfigureContextosEnMemoria();
	}

	/**
	 * <p>Description: permite la reconfiguración del componente, y leyendo nuevamente el fichero XML
	 */
	public void reConfigure() {
        if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.INFO, new StringBuffer().append("reConfigure():").append(this.getClass().toString()).toString());}
        // The in-memory contexts are reconfigured before the file is read again, so the global
        // contexts created by the reread come after that step.
        this.reConfigureContextosEnMemoria();
		this.configure(this.fileNameConfiguracion);
	}

	/**
	 * <p>Description: Reconfigura los contextos en memoria, sin leer el fichero XML.
	 */
	private void reConfigureContextosEnMemoria() {
		Q70ContextosEnMemoriaManejador.reconfigure();
	}


	/**
	 * <p>Description: Para generar la configuración del componente a partir de su fichero XML. 
	 */
	private void configure(String fichero){
		InputStream fileConfiguration = Q70GestorArranqueConfiguracion.getResourceAsStream(fichero);
		Q70Configurador configurador = new Q70Configurador(this, fileConfiguration);

		try {
			configurador.generateConfiguration();
	    } catch (Q70UtilidadesExcepcion e) {
	    	if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, new StringBuffer().append("Generando xml:").append(fichero).append("...").append(this.getClass()).toString());}
	        // A configuration error returns before the set exists. Until a configure succeeds,
	        // add/removeContextoSesionUsuario fail on a null listaHttpSessions.
	        return;
	    }
		
		//creamos la coleccion de sesiones http
		if (listaHttpSessions == null)
			listaHttpSessions = Collections.synchronizedSet(new HashSet(initialVolumenHttpSessions));

    	if (traza.isTraceActive()){traza.trace(ID_COMPONENTE, Q70TraceLevel.INFO, new StringBuffer().append("Componente:").append(this.getClass().getName()).append("configurado con fichero").toString());}
	}
	

	
	/**
	 * <p>Description: Datos de un bloque de contexto global leidos del fichero de configuracion.
	 */
	private class DatosContextoGlobalXML {
		private String rutaXmlContexto;
		private String tipoContexto;
		private String idContexto;
		private List listaObservadores;
	}
	
	//############################ FIN ########################################
}
