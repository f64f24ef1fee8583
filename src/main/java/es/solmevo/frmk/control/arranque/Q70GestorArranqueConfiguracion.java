package es.solmevo.frmk.control.arranque;

import es.solmevo.frmk.control.monitor.Q70BeanMonitorizacion;
import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;
import es.solmevo.frmk.infraestructura.logs.incidencias.Q70LogIncidencias;
import es.solmevo.frmk.infraestructura.poolCache.Q70GestorCache;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;
import es.solmevo.frmk.presentacion.sesiondatos.Q70SesionDatos;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.modeler.Registry;

/**
* Gestor de arranque y configuraci&oacute;n donde se pueden configurar todos los componentes
* de la aplicaci&oacute;n y del framework para que se arranquen.
*
*<li>En este modelo los componentes se configuran en un fichero de configuraci&oacute;n que recibe el gestor al crearse.
* En dicho fichero se especifican todos los componentes que van a ser manejados por ese gestor. Para cada componente
* se especifica un nombre lógico que lo caracteriza y que lo distingue del resto de componentes, así como la clase
* y el fichero de configuración que recibe de estas cuando es instanciado.
*
* <br>Este gestor de arranque es un <code>ServletContextListener</code> y implementa por ello los métodos 
* <code>contextInitialized</code> y <code>contextDestroyed</code>, sobre los que se implementará 
* respectivamente la inicialización de los componentes y la destrucción de los componentes.</br>
* 
* <p>El fichero de configuración de los componentes de aplicación se especifica en el web.xml como un parámetro
* 'archivoConfiguracion'.</p>
* 
 */
public class Q70GestorArranqueConfiguracion implements ServletContextListener, Q70Configurable {

    /** id del componente <code>Q70GestorArranqueConfiguracion</code> para su registro como atributo de contexto */
    public static final String ID_COMPONENTE = "GESTOR_ARRANQUE_CONFIGURACION";

    /** Parámetro de inicializacion del contexto donde esta el fichero de configuracion */
    private static final String ARCHIVO_CONFIGURACION_APLICACION = "archivoConfiguracion";
    
	/** Fichero de configuración de los componentes globales */
    public static final String ARCHIVO_CONFIGURACION_GLOBAL = "GestorArranqueConfiguracion_global.xml";

    /** Código de aplicación del framework */
    public static final String CODIGO_APLICACION_FRAMEWORK = "q70";

    /** Ruta relativa de la configuración global */
    public static String PATH_CONFIGURACION_GLOBAL ="q70/";

    /** Prefijo absoluto de la ruta de configuración global */
    public static String PREFIJO_PATH_CONFIGURACION_GLOBAL_ABSOLUTO = "/config/";
    
    /** Path de configuración y parametrización de objetos de test */
    private static String PATH_TEST_CASE = "testCase/";
    
    /** Id global del framework */
    public static final String ID_FRAMEWORK = "GLOBAL_NOMBRE_INSTANCIA";
    
	private static boolean existeParametroq70entorno = false;
	public static final String ARCHIVO_PROPERTIES_GLOBAL = Q70GestorArranqueConfiguracion.CODIGO_APLICACION_FRAMEWORK + ".properties";	   
    
    /** Nombre del fichero de descriptores de MBeans */
    private static final String ARCHIVO_MBEANS = "mbeans-descriptors.xml";

    /** Prefijo de aplicacion dentro del war*/
    public static final String PREFIJO_APLICACION_DENTRO_WAR = "/WEB-INF/aplic/";

    /** Prefijo de aplicacion fuera del war */
    private static final String PREFIJO_APLICACION_FUERA_WAR = "aplic/";
    /** Prefijo de los paths de configuración */
    private static final String PREFIJO_CONFIGURACION = "/config/";
    /** Sufijo de los paths de código de la aplicación */
    public static final String SUFIJO_APLICACION = "/exe/";

    public static final String NOMBRE_APLICACION = "aplicacion";
    
    public static final String STR_ID_APLICACION_GLOBAL = "idContextoAplicacionGlobal";
    public static final String PROPERTY_PATH_TEST_CASE = "PATH_TEST_CASE";
    public static final String PROPERTY_PATH_LOGS_TEST_CASE = "PATH_LOGS_TEST_CASE";
    
    /** Nombres lógicos de los componentes globales */
    private static ArrayList nombreComponentesGlobales = null;
    /** Clases de los componentes globales */
    private static ArrayList claseComponentesGlobales = null;
    /** Rutas relativas de los ficheros de configuración de los componentes globales */
    private static ArrayList configuracionComponentesGlobales = null;
    /** Nombres lógicos de los componentes de aplicación */
    private ArrayList nombreComponentesAplicacion = new ArrayList();
    /** Clases de los componentes de aplicación */
    private ArrayList claseComponentesAplicacion = new ArrayList();
    /** Rutas relativas de los ficheros de configuración de los componentes de aplicación */
    private ArrayList configuracionComponentesAplicacion = new ArrayList();
    
    private String nombreComponente = null;
    private String nombreClase = null;
    private String ficheroConfiguracion = null;

    private String tipoComponente = null;
    private String aplicacion = null;

    /** Mapa que guarda los contextos de servlet asociados al gestor de configuración y arranque */
    static Q70ClassLoaderMap classLoaderMap;

    //Beans de monitorización
    private static MBeanServer mBeanServer = null;
    private static Registry registry = null;

    /**
     * La ruta de configuración global puede sobrescribirse con la propiedad de sistema Q70ENTORNO.
     */
    static {
		// When the Q70ENTORNO system property is set, it replaces the default "q70/". The flag
		// then makes getProperty read q70.properties from that location.
		if (System.getProperty("Q70ENTORNO") != null) {
			existeParametroq70entorno = true;
			PATH_CONFIGURACION_GLOBAL = System.getProperty("Q70ENTORNO");
			// A trailing separator is ensured so that file names can be appended directly. For
			// example, "/opt/cfg" becomes "/opt/cfg/", while "C:\cfg\" is left as it is.
			if (PATH_CONFIGURACION_GLOBAL.endsWith("/") || PATH_CONFIGURACION_GLOBAL.endsWith("\\")) {
				// OK
			} else {
				PATH_CONFIGURACION_GLOBAL = PATH_CONFIGURACION_GLOBAL + "/";
			}
		}
        nombreComponentesGlobales = new ArrayList();
        claseComponentesGlobales = new ArrayList();
        configuracionComponentesGlobales = new ArrayList();

        mBeanServer = null;
        registry = null;
        
        // This runs once per class loader that loads this class. Every context served by that
        // loader shares the map and the global lists.
        classLoaderMap = Q70ClassLoaderMap.getInstance();
    }

    /**
     * Este método se invoca cuando se crea el contexto del servlet
     * @param event Evento que recibe el ServletContextListener al crearse el contexto del servlet. Contiene el ServletContext para el que se está
     * arrancando el gestor de arranque y configuración de componentes.
     */
    public void contextInitialized(ServletContextEvent event) {
        Q70LogInterno.log("GestorArranqueConfiguracion --> contextInitialized");
        // The context must be stored first, because setAttribute, getResourceAsStream and the
        // other static accessors all read it from the map.
        classLoaderMap.setServletContext(event.getServletContext());
    	
        //Se almacena el gestor de arranque y configuración como atributo de contexto
        setAttribute(ID_COMPONENTE, this);
		InputStream fisGlobal = null;
		InputStream fis = null;

		//Leer la configuración de componentes globales. Se hace una única vez
		if (classLoaderMap.size() == 1) {
			// Global components are shared by every servlet context through static lists. They are
			// read only while the first context is registered, so a second web application does
			// not load them again.
			tipoComponente = "Global";
	    	fisGlobal = getResourceAsStream(PATH_CONFIGURACION_GLOBAL+Q70GestorArranqueConfiguracion.ARCHIVO_CONFIGURACION_GLOBAL);
	    	Q70LogInterno.log("fisGlobal="+fisGlobal);
	        Q70Configurador conf = new Q70Configurador(this, fisGlobal);
	        try {
	            conf.generateConfiguration();
            } catch (Exception e) {
	        	if (Q70LogInterno.isEnabled()){Q70LogInterno.log("Error al leer la configuración de componentes globales del gestor de arranque y configuración\n "+e.getLocalizedMessage());};
	        	e.printStackTrace();
            }	        
		}
		        
        //Leer la configuración de los componentes de aplicación.
        tipoComponente = "Aplicacion";
		// tipoComponente must be set before generateConfiguration, because endStructure uses it to
		// choose the list. A missing init parameter makes getApplicationConfigAsStream throw
		// NullPointerException.
		fis = getApplicationConfigAsStream(event.getServletContext().getInitParameter(ARCHIVO_CONFIGURACION_APLICACION));

        //Procesar el fichero de configuración utilizando el Q70Configurador
        Q70Configurador conf = new Q70Configurador(this, fis);
        try {
            conf.generateConfiguration();
            
        } catch (Exception e) {
        	if (Q70LogInterno.isEnabled()){Q70LogInterno.log("Error al leer la configuración de componentes de aplicacion del gestor de arranque y configuración\n "+e.getLocalizedMessage());};
        	e.printStackTrace();
        }
        
        String componenteTratado = "";

        // The globals start only for the first context and before the application components, so
        // application components can use them from afterCreate.
        if (classLoaderMap.size() == 1) { //es el primer contexto de servlet registrado
	        //Arrancar los componentes globales enviando por ahora la ruta de configuración
	        for (int i = 0; i < claseComponentesGlobales.size(); i++) {
	            try {
	            	
                	componenteTratado = (String)claseComponentesGlobales.get(i);
	                
	                Class componente = Class.forName(componenteTratado);
	                Q70LogInterno.log("Arrancando componente Global: " + componenteTratado);
	                
	                // Every component class needs a public static no-argument getSingleton method
	                // returning a Q70Arrancable. Any failure is logged as FATAL and the loop goes
	                // on with the next component.
	                Q70Arrancable comp = (Q70Arrancable) componente.getMethod("getSingleton", null).invoke(null, null);
	                comp.afterCreate(PATH_CONFIGURACION_GLOBAL + configuracionComponentesGlobales.get(i));
	                
		        	Q70LogInterno.log("Componente Global" + componenteTratado + " arrancado con éxito");
	            }catch (Throwable x) {
	            	x.printStackTrace();
	            	Q70LogIncidencias.getSingleton().log(x, ID_COMPONENTE, "FATAL");
	            }
	        }
        }

        //Arrancar los componentes de aplicación enviando por ahora la ruta de configuración
        for (int i = 0; i < claseComponentesAplicacion.size(); i++) {
        	 try {
                 
        		componenteTratado = (String)claseComponentesAplicacion.get(i);
                
                Class componente = Class.forName(componenteTratado);
                Q70LogInterno.log("Arrancando componente de Aplicacion: " + componenteTratado);
                
                Q70Arrancable comp = (Q70Arrancable) componente.getMethod("getSingleton", null).invoke(null, null);
                comp.afterCreate((String) configuracionComponentesAplicacion.get(i));
                
	        	Q70LogInterno.log("Componente de Aplicacion" + componenteTratado + " arrancado con éxito");
            }catch (Throwable x) {
            	x.printStackTrace();
            	Q70LogIncidencias.getSingleton().log(x, ID_COMPONENTE, "FATAL");
            }
        }

        // The MBean registry is static and is built only once. Later contexts reuse it when they
        // register their own monitoring bean.
        if (classLoaderMap.size() == 1) { //es el primer contexto de servlet registrado
            prepararInfraestructuraJMX();
        }
        
        //Se vuelve a registrar GestorArranqueConfiguracion como atributo de contexto tras arrancar los componentes
        event.getServletContext().setAttribute(ID_COMPONENTE, this);
        
        String ctxAplicacion = null;

        //Creo el contexto global de la aplicacion		
		try {
			ctxAplicacion = event.getServletContext().getInitParameter(NOMBRE_APLICACION);
			String idApp = event.getServletContext().getInitParameter(STR_ID_APLICACION_GLOBAL);        
			// The global context file name is built from the init parameter. For example, idApp
			// "app1" gives "contextoGlobalAplicacion_app1.xml". A missing parameter gives
			// "contextoGlobalAplicacion_null.xml".
			Q70SesionDatos.getSingleton().crearContextoGlobalAplicacion(idApp,"contextoGlobalAplicacion_"+idApp+".xml");		   					        
		}catch (Throwable x) {
			x.printStackTrace();
		}

		//Instanciamos la clase de monitorización de la aplicación (si se define)
		try {	    	
	    	String beanMon = event.getServletContext().getInitParameter("beanMonitorizacion");
	    	Q70LogInterno.log("Bean de monitorización suministrado por la aplicación "+ctxAplicacion+": "+beanMon);
	    	if(beanMon != null){
    			// The application's bean class is loaded through the thread context class loader
    			// and needs a public no-argument constructor. It is registered in the static
    			// registry that the first context prepared.
    			Class beanHerencia = Class.forName(beanMon, true, Thread.currentThread().getContextClassLoader());
    			instrumentarYRegistrar(beanHerencia.newInstance());
	    	}	    	
		}catch (Throwable x) {
			x.printStackTrace();
		}
    }
    
    public static boolean reconfigurarComponente(String nombreComponente){
    	// The manager's own name returns true without reloading anything. The match is
    	// case-sensitive here, unlike getConfiguracionComponente.
    	if(nombreComponente.equals("gestorArranqueConfiguracion")) return true;
    	// Only global components can be reconfigured, and their names are matched exactly. An
    	// unknown name returns false.
    	int posicionComponente = nombreComponentesGlobales.indexOf(nombreComponente);
    	if(posicionComponente < 0) return false;
    	
    	try{
            String componenteTratado = (String)claseComponentesGlobales.get(posicionComponente);
            Class componente = Class.forName(componenteTratado);
            Q70LogInterno.log("Reconfigurando componente Global: " + componenteTratado);
            Q70Arrancable comp = (Q70Arrancable) componente.getMethod("getSingleton", null).invoke(null, null);
            
            // Locking the singleton serializes only with other code that synchronizes on the same
            // component instance.
            synchronized(comp){
            	comp.reConfigure();
            }
         
        	Q70LogInterno.log("Componente Global" + componenteTratado + " reconfigurado con éxito");    		
    	}catch(Exception e){
    		Q70LogInterno.log("No se ha podido reconfigurar "+nombreComponente+" "+e.getMessage());
    		return false;
    	}
    	return true;
    }

    /**
     * Este método se invoca cuando se destruye el contexto del servlet
     * @param event Evento que recibe el ServletContextListener al destruirse el contexto del servlet. Contiene el ServletContext para el que se está
     * destruyendo el gestor de arranque y configuración de componentes.
     */
    public void contextDestroyed(ServletContextEvent event) {
        Q70LogInterno.log("GestorArranqueConfiguracion --> contextDestroyed");
        Class componente = null;
        // Components are destroyed in the reverse of start order, so each one still has its
        // dependencies while it shuts down. A failure is logged and the next component is still
        // destroyed.
        Q70Arrancable comp = null;
        
        //Destruir los componentes de aplicación
        for (int i = claseComponentesAplicacion.size() - 1; i >= 0; i--) {
        	 try {
                 componente = Class.forName((String)claseComponentesAplicacion.get(i));
                 comp = (Q70Arrancable) componente.getMethod("getSingleton", null).invoke(null, null);
                 Q70LogInterno.log("Destruyendo componente de Aplicacion: " + componente);
                 comp.beforeDestroy();
                 Q70LogInterno.log("Destruyendo componente de Aplicacion: " + componente);
            }catch (Throwable x) {
            	Q70LogIncidencias.getSingleton().log(x, ID_COMPONENTE, "FATAL");
            }
        }
        
        // Globals are destroyed only while this is the last registered context, because other
        // applications may still use them. This must run before removeServletContext lowers the
        // count.
        if (classLoaderMap.size() == 1) {
	        for (int i = claseComponentesGlobales.size() - 1; i >= 0; i--) {
	            try {
	                componente = Class.forName((String)claseComponentesGlobales.get(i));
	                comp = (Q70Arrancable) componente.getMethod("getSingleton", null).invoke(null, null);
	                Q70LogInterno.log("Destruyendo componente Global: " + componente);
	                comp.beforeDestroy();
	                Q70LogInterno.log("Destruyendo componente Global: " + componente);
	            }catch (Throwable x) {
	            	Q70LogIncidencias.getSingleton().log(x, ID_COMPONENTE, "FATAL");
	            }
	        }
        }
        // The context is removed only after destruction, so getResourceAsStream and getAttribute
        // still work inside beforeDestroy.
        classLoaderMap.removeServletContext();
    }
    
    public void reconfigureForTestCase(){
        String pathTestCase = getGlobalProperty(PROPERTY_PATH_TEST_CASE);
        String pathLogsTestCase = getGlobalProperty(PROPERTY_PATH_LOGS_TEST_CASE);
        File path = null;
        if(pathTestCase != null) {
	        path = new File(pathTestCase);
	        // Each directory is created only when its property is defined and the directory does
	        // not exist yet. A failed mkdirs is not logged.
	        if(!path.exists())
	            if(path.mkdirs())
	                Q70LogInterno.log("Creado directorio " + pathTestCase);
        }
        
        if(pathLogsTestCase != null) {
            path = new File(pathLogsTestCase);
            if(!path.exists())
                if(path.mkdirs())
                    Q70LogInterno.log("Creado directorio " + pathLogsTestCase);
        }

        reconfigureAllComponents(PATH_TEST_CASE);
    }
    
    public void reconfigureAfterTestCase(){
    	reconfigureAllComponents("");
    }
    
    private void reconfigureAllComponents(String subpath){
       // Vaciar las instrucciones de creación y configuración de los diferentes componentes
        nombreComponentesGlobales = new ArrayList();
        claseComponentesGlobales = new ArrayList();
        configuracionComponentesGlobales = new ArrayList();
        nombreComponentesAplicacion = new ArrayList();
        claseComponentesAplicacion = new ArrayList();
        configuracionComponentesAplicacion = new ArrayList();

        //Leer la configuración de componentes globales
        InputStream fisGlobal = null;
        tipoComponente = "Global";
        // Unlike contextInitialized, the globals are always read again here, whatever the number
        // of contexts. With subpath "testCase/" the file is looked up at PATH_CONFIGURACION_GLOBAL
        // + "testCase/GestorArranqueConfiguracion_global.xml".
        fisGlobal = getResourceAsStream(PATH_CONFIGURACION_GLOBAL+subpath+Q70GestorArranqueConfiguracion.ARCHIVO_CONFIGURACION_GLOBAL);
        Q70Configurador conf = new Q70Configurador(this, fisGlobal);
        try{
            conf.generateConfiguration();
        }catch (Exception e){
            if(Q70LogInterno.isEnabled()){
                Q70LogInterno.log("Error al leer la configuración de componentes globales del gestor de arranque y configuración\n "+e.getLocalizedMessage());
            };
            e.printStackTrace();
        }
            
        //Leer la configuración de los componentes de aplicación.
        InputStream fis = null;
        tipoComponente = "Aplicacion";
        // The subpath goes before the init parameter. For example, "testCase/" and "config.xml"
        // become "/testCase/config.xml", resolved under the application name by
        // getApplicationConfigAsStream.
        fis = getApplicationConfigAsStream(subpath+classLoaderMap.getServletContext().getInitParameter(ARCHIVO_CONFIGURACION_APLICACION));

        //Procesar el fichero de configuración utilizando el Q70Configurador
        conf = new Q70Configurador(this, fis);
        try{
            conf.generateConfiguration();
        }catch (Exception e){
            if(Q70LogInterno.isEnabled()){
                Q70LogInterno.log("Error al leer la configuración de componentes de aplicacion del gestor de arranque y configuración\n "+e.getLocalizedMessage());
            };
            e.printStackTrace();
        }

        String componenteTratado = "";
        
        //Parar todos los componentes, en orden inverso al de arranque, antes de arrancar ninguno: parar los logs cierra todo log4j
        ArrayList clasesAParar = new ArrayList(claseComponentesGlobales);
        // The stop list puts application components after globals. Walking it backwards stops
        // applications first and globals last, the reverse of start.
        clasesAParar.addAll(claseComponentesAplicacion);
        for (int i = clasesAParar.size() - 1; i >= 0; i--){
            try{
                ((Q70Arrancable) Class.forName((String) clasesAParar.get(i)).getMethod("getSingleton", null).invoke(null, null)).beforeDestroy();
            }catch (Throwable x){
                x.printStackTrace();
            }
        }

        //Arrancar los componentes globales enviando por ahora la ruta de configuración
        for (int i = 0; i < claseComponentesGlobales.size(); i++){
            try{        
                componenteTratado = (String)claseComponentesGlobales.get(i);            
                Class componente = Class.forName(componenteTratado);
                Q70LogInterno.log("Arrancando componente Global: " + componenteTratado);
                Q70Arrancable comp = (Q70Arrancable) componente.getMethod("getSingleton", null).invoke(null, null);
                // Global components receive the subpath in their configuration path. Application
                // components receive their configured path without it.
                comp.afterCreate(PATH_CONFIGURACION_GLOBAL +subpath+ configuracionComponentesGlobales.get(i));
            }catch (Throwable x){
                x.printStackTrace();
                Q70LogIncidencias.getSingleton().log(x, ID_COMPONENTE, "FATAL");
            }
        }

        //Arrancar los componentes de aplicación enviando por ahora la ruta de configuración
        for (int i = 0; i < claseComponentesAplicacion.size(); i++){
           try{
               componenteTratado = (String)claseComponentesAplicacion.get(i);
                
               Class componente = Class.forName(componenteTratado);
               Q70LogInterno.log("Arrancando componente de Aplicacion: " + componenteTratado);
                
               Q70Arrancable comp = (Q70Arrancable) componente.getMethod("getSingleton", null).invoke(null, null);
               comp.afterCreate((String) configuracionComponentesAplicacion.get(i));
           }catch (Throwable x){
               x.printStackTrace();
               Q70LogIncidencias.getSingleton().log(x, ID_COMPONENTE, "FATAL");
           }
        }
    }
    
    /**
     * Proporciona un InputStream sobre el recurso cuya ruta se especifica. Para la ruta se considera el classLoader
     * del sistema. Esto es útil para recuperar recursos globales al sistema y que no se encuentran asociados
     * al classloader base del contexto del servlet.
     * 
     * <br>Si se le especifica una ruta que comienza por la barra se elimina.
     * 
     * @param path Ruta del recurso relativa a la ruta de configuración global.
     * @return InputStream sobre el recurso.
     */
    public static InputStream getGlobalResourceAsStream(String path){
        // ClassLoader resource names are not slash-prefixed, so "/a.xml" becomes "q70/a.xml" under
        // the default path.
        if(path != null && path.startsWith("/")) path = path.substring(1);
        return ClassLoader.getSystemResourceAsStream(PATH_CONFIGURACION_GLOBAL + path);
    }

    /**
     * Proporciona un InputStream sobre el recurso cuya ruta se especifica. Se busca primero en el ServletContext
     * para el que está configurado el gestor de configuración y arranque y, si no se encuentra, en el classloader
     * del hilo actual.
     * 
     * @param path Ruta del recurso
     * @return InputStream sobre el recurso.
     */
    public static InputStream getResourceAsStream(String path){
        InputStream myInputStream = null;
        try {
        	// Any failure falls back to the thread context class loader, including a missing
        	// ServletContext or a resource it does not hold. The result can still be null.
        	myInputStream = classLoaderMap.getServletContext().getResourceAsStream(path);
        	if(myInputStream == null) throw new Exception();
        }catch (Throwable x) {
        	myInputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
        }
        return myInputStream;
    }

    /**
     * Recupera un atributo de contexto. Util cuando se desea obtener un componente de otro.
     * @param attr Nombre del atributo
     * @return El objeto encontrado en el contexto bajo el nombre de atributo especificado
     */
    public static Object getAttribute(String attr){
    	return classLoaderMap.getServletContext().getAttribute(attr);
    }

    /**
     * Almacena un atributo en el contexto. Utilizado al iniciar el contexto de un servlet para almacenar el Q70GestorArranqueConfiguracion
     * @param attr Nombre del atributo
     * @param val Objeto a almacenar en el atributo
     */
    public static void setAttribute(String attr, Object val){
    	classLoaderMap.getServletContext().setAttribute(attr, val);
    }
    
    /**
     * Recupera el contenido del fichero de configuración del componente indicado.
     * @param nombreComponente Nombre del componente.
     * @return String con la configuración del componente.
     */
    public static String getConfiguracionComponente(String nombreComponente){
    	InputStream stream = null;
        String nombreFichero = null;
        
        //Caso especial: Configuración del propio gestor de arranque
        if(nombreComponente.equalsIgnoreCase("gestorArranqueConfiguracion")){
        	nombreFichero = Q70GestorArranqueConfiguracion.ARCHIVO_CONFIGURACION_GLOBAL;
        }else {
        	nombreFichero = pathConfiguracionComponente(nombreComponente);
        }
        
        stream = getGlobalResourceAsStream(nombreFichero);
        
        byte[] bytes = null;
        try{
	        // available() is taken as the full size, and a single read() fills the buffer. A
	        // missing resource leaves stream null, and the NullPointerException is not caught by
	        // the IOException handler.
	        bytes = new byte[stream.available()];
	        stream.read(bytes);
	        stream.close();
        }catch(IOException e){
        	e.printStackTrace();
        }
        // Bytes are decoded with the platform default charset.
        return new String(bytes);
    }
    
    /**
     * Establece el valor de las propiedades cuyos nombres se especifican como clave en el mapa. El
     * contenido se encuentra en el formato especificado en el XSD de definición de configuración de componentes.
     * @param nombreComponente Nombre del componente cuya configuración se desea actualizar
     * @param cambios Mapa donde se encuentran las propiedades a cambiar. Las claves del MAP son
     * los nombres de las propiedades a cambiar.
     */
    public static void setConfiguracionComponente(String nombreComponente, HashMap cambios){
    	String nuevaConfiguracion = getConfiguracionComponente(nombreComponente);
    	//Fijarse en comillas atravesadas por \"
    	int nombrePropiedad = 0;
    	int valorInicial = 0;
    	int valorFinal = 0;

    	Iterator itCambios = cambios.keySet().iterator();
    	while(itCambios.hasNext()){
    		// Every key and value in the map must be a String, or the casts throw
    		// ClassCastException.
    		String key = (String) itCambios.next();
    		String valor = (String) cambios.get(key);
    		//Localizar el elemento
    		nombrePropiedad = nuevaConfiguracion.indexOf("\""+key+"\"");
    		// Una propiedad que no está en la configuración no cambia nada
    		if (nombrePropiedad < 0)
    			continue;
    		
    		//Localizar el fin del valor anterior
    		valorInicial = nuevaConfiguracion.indexOf("\"", nombrePropiedad + key.length()+2);
    		// The old value runs from the first quote after the property name to the next quote,
    		// so the value must sit right after the name in the XML text.
    		valorFinal = nuevaConfiguracion.indexOf("\"", valorInicial+1);
    		// The value is swapped between its quotes and the closing quote is kept. For example,
    		// with name="nivel" value="DEBUG" and the change nivel=INFO, the text becomes
    		// name="nivel" value="INFO". A value that itself holds a quote ends at that quote.
    		nuevaConfiguracion = nuevaConfiguracion.substring(0, valorInicial)+"\""+valor+nuevaConfiguracion.substring(valorFinal);    		
    	}
    	
    	String nombreFichero = pathConfiguracionComponente(nombreComponente);
    	FileWriter output;
        try {
        	// The file is written under an absolute path. For example, with the defaults and a
        	// component file "log.xml" the target is "/config/q70/log.xml".
        	output = new FileWriter(PREFIJO_PATH_CONFIGURACION_GLOBAL_ABSOLUTO + PATH_CONFIGURACION_GLOBAL + nombreFichero);
        	output.write(nuevaConfiguracion);
        	output.close();
        	//Aquí ya tenemos la nueva configuración
        	Q70Arrancable comp = (Q70Arrancable) Class.forName(claseComponente(nombreComponente)).getMethod("getSingleton", null).invoke(null, null);
            Q70LogInterno.log("Reconfigurando componente " + nombreComponente);
            comp.reConfigure();
            Q70LogInterno.log("Componente " + nombreComponente + " reconfigurado");
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Establece el valor de las propiedades cuyos nombres se especifican como clave en el mapa. El
     * contenido se encuentra en el formato especificado en el XSD de definición de configuración de componentes.
     * @param nombreComponente Nombre del componente cuya configuración se desea actualizar
     * @param rutaComponente Texto a partir del cual se buscan las propiedades dentro de la configuración
     * @param cambios Mapa donde se encuentran las propiedades a cambiar. Las claves del MAP son
     * los nombres de las propiedades a cambiar.
     */
    public static void setConfiguracionComponente(String nombreComponente, String rutaComponente, HashMap cambios){
    	String componente = getConfiguracionComponente(nombreComponente);
    	// The route must appear in the configuration text. At -1 the substring call below throws
    	// StringIndexOutOfBoundsException. Only the first match of the route is used.
    	int offsetCambio = componente.indexOf(rutaComponente);
    	
    	// The edits below work only on the text from the route onwards. A property name that
    	// appears earlier in the file is never matched.
    	String nuevoComponente = componente.substring(offsetCambio);

    	//Fijarse en comillas atravesadas por \"
    	//Las opciones de búsqueda sobre componente empezarán a partir de offsetCambio. Esto delimita el alcance a
    	//la propiedad concreta
    	int nombrePropiedad = 0;
    	int valorInicial = 0;
    	int valorFinal = 0;
    	
    	Iterator itCambios = cambios.keySet().iterator();
    	while(itCambios.hasNext()){
    		String key = (String) itCambios.next();
    		String valor = (String) cambios.get(key);
    		//Localizar el elemento
    		nombrePropiedad = nuevoComponente.indexOf("\""+key+"\"");
    		
    		//Localizar el fin del valor anterior
    		valorInicial = nuevoComponente.indexOf("\"", nombrePropiedad + key.length()+2);
    		valorFinal = nuevoComponente.indexOf("\"", valorInicial+1);
    		nuevoComponente = nuevoComponente.substring(0, valorInicial)+"\""+valor+nuevoComponente.substring(valorFinal);    		
    	}
    	
    	// The text before the route is put back unchanged ahead of the edited tail.
    	String nuevaConfiguracion = componente.substring(0, offsetCambio)+nuevoComponente;
    	String nombreFichero = pathConfiguracionComponente(nombreComponente);
    	FileWriter output;
        try {
        	output = new FileWriter(PREFIJO_PATH_CONFIGURACION_GLOBAL_ABSOLUTO + PATH_CONFIGURACION_GLOBAL + nombreFichero);
        	output.write(nuevaConfiguracion);
        	output.close();
        	//Aquí ya tenemos la nueva configuración
        	Q70Arrancable comp = (Q70Arrancable) Class.forName(claseComponente(nombreComponente)).getMethod("getSingleton", null).invoke(null, null);
            Q70LogInterno.log("Reconfigurando componente " + rutaComponente);
            comp.reConfigure();
            Q70LogInterno.log("Componente " + rutaComponente + " reconfigurado");
        } catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * The name is matched ignoring case. It must belong to a global component, because an unknown
     * name makes the lookup reach size() and get() throws IndexOutOfBoundsException.
     */
    private static String claseComponente(String nombreComponente){
    	int posicion = 0;
    	while((posicion<nombreComponentesGlobales.size())&&(!((String)nombreComponentesGlobales.get(posicion)).equalsIgnoreCase(nombreComponente))){
    		posicion++;
    	}
    	return (String) claseComponentesGlobales.get(posicion);
    }
    
    /**
     * Recupera el path del fichero de configuración del componente global indicado.
     * @param nombreComponente Nombre del componente.
     * @return String con el path a la configuración para el componente.
     */
    public static String pathConfiguracionComponente(String nombreComponente){
    	// This uses the same rule as claseComponente: the lookup ignores case and covers global
    	// components only. An unknown name throws IndexOutOfBoundsException.
    	int posicion = 0;
    	while((posicion<nombreComponentesGlobales.size())&&(!((String)nombreComponentesGlobales.get(posicion)).equalsIgnoreCase(nombreComponente))){
    		posicion++;
    	}
    	return (String) configuracionComponentesGlobales.get(posicion);
    }

    /**
     * Prepara la infraestructura necesaria para gestionar beans JMX
     */
    private void prepararInfraestructuraJMX(){
        try {
            //Preparar el registro MBean
            registry = Registry.getRegistry(null, null);
            mBeanServer = registry.getMBeanServer();

            //Cargar los metadatos para generar el bean de monitorización
            registry.loadMetadata(getResourceAsStream(PATH_CONFIGURACION_GLOBAL+ARCHIVO_MBEANS));
            
            instrumentarYRegistrar(new Q70BeanMonitorizacion());            
        } catch (Exception e) {
		    e.printStackTrace();
        }
        
    }

     /**
     * Registra un objeto en el MBeanServer
     * @param clase Objeto que se va a registrar
     * @throws Exception Si se produce algún problema durante el registro
     */
    private void instrumentarYRegistrar(Object clase) throws Exception {
		String classType = clase.getClass().getName();
		// The ObjectName depends only on the class name. Registering two objects of the same class
		// produces the same name.
		String oName = "dominioMonitorizacion:type="+classType+",name=BeanMonitorizacion";			
        registry.registerComponent(clase, oName, classType);
		Q70LogInterno.log("Se ha registrado el bean de monitorización " + oName);
    }
    
    /**
     * Devuelve los beans registrados en el servidor de MBeans
     * @return Set con los beans registrados en el servidor de MBeans
     */
    public static Set getBeansMonitorizacion(){
        try {
            //Obtener los nombres de los elementos registrados y obviar el objeto básico
            Set result = mBeanServer.queryNames(new ObjectName("dominioMonitorizacion:*"), null);
            // Before prepararInfraestructuraJMX has run, mBeanServer is null. The call fails
            // inside the try and null is returned.
            Iterator i = result.iterator();
            while (i.hasNext()) {
                Object nameObjet = i.next();
                if (nameObjet.toString().indexOf("type="+Q70BeanMonitorizacion.class.getName()) >= 0) {
                    result.remove(nameObjet);
                    // The break is needed because the iterator cannot go on after result.remove(),
                    // since the next call to next() would throw ConcurrentModificationException.
                    // Only the framework's own bean is removed.
                    break;
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }   

    /**
     * Invoca una acción de uno de los MBeans de monitorización.
     * @param accion String con el nombre de la acción a invocar.
     * @param params Parámetros de la operación.
     * @param signature Firma de la operación.
     * @return Object con el objeto resultante de la invocación de la acción.
     */
    public static Object invocarAccionJMX(String accion, Object[] params, String[] signature){
        // This name matches the one instrumentarYRegistrar builds for Q70BeanMonitorizacion, so
        // this overload always targets the framework's own bean.
        String mbeanName = "dominioMonitorizacion:type="+Q70BeanMonitorizacion.class.getName()+",name=BeanMonitorizacion";
        return invocarAccionJMX(mbeanName, accion, params, signature);
    }
    
    /**
     * Invoca una acción de uno de los beans indicados en los parámetros por nombre de acción y bean como ObjectName
     * @param beanName Nombre del MBean (ObjectName).
     * @param accion String con el nombre de la acción a invocar.
     * @param params Parámetros de la operación.
     * @param signature Firma de la operación.
     * @return Object con el objeto resultante de la invocación de la acción.
     */
    public static Object invocarAccionJMX(String beanName, String accion, Object[] params, String[] signature){
        Object result = null;
        try {
            ObjectName beanObjectName = new ObjectName(beanName);
            result = mBeanServer.invoke(beanObjectName, accion, params, signature);
        } catch (Exception e) {
        	e.printStackTrace();
        	Q70LogIncidencias.getSingleton().log(e, ID_COMPONENTE, "FATAL");
        }
        return result;
    }
    
    //---------------------------
    //Implementación de Q70Configurable
    //---------------------------
	public void beginConfiguration() {}
    public void endConfiguration(){}
    public void beginList(String name, String group, String description) {}
    public void endList(String name, String group, String description) {}

    public void beginStructure(String name, String group, String description) {
        nombreComponente = name;    
    }
    
    public void endStructure(String name, String group, String description) {
    	// Any type other than "Aplicacion" (ignoring case) goes to the global lists. The three
    	// lists of each kind stay index-aligned, so position i in all of them describes the same
    	// component.
    	if (this.tipoComponente.equalsIgnoreCase("Aplicacion")) {
	        nombreComponentesAplicacion.add(nombreComponente);
	        claseComponentesAplicacion.add(nombreClase);
	        configuracionComponentesAplicacion.add(ficheroConfiguracion);
    	}else{
    	    nombreComponentesGlobales.add(nombreComponente);
	        claseComponentesGlobales.add(nombreClase);
	        configuracionComponentesGlobales.add(ficheroConfiguracion);
    	}
	    // The fields are cleared so that a structure missing a property adds null for it instead
	    // of the previous component's value.
	    nombreComponente = null;
	    nombreClase = null;
	    ficheroConfiguracion = null;        
    }

    public void beginProperty(String name, String value, String group,
            String dynamicPath) {
        if(name.equalsIgnoreCase("NombreClase")){
            nombreClase = value;
        }else if(name.equalsIgnoreCase("FicheroConfiguracion")){
            ficheroConfiguracion = value;
        }else if(name.equalsIgnoreCase("Log_Interno_Activo")) {
            // "SI" in any case turns the internal log on, and any other value turns it off. It
            // takes effect during parsing, so it changes logging from that property onwards.
            if(value.equalsIgnoreCase("SI")) {
                Q70LogInterno.setEnabled(true);
            }else {
                Q70LogInterno.setEnabled(false);
            }
        }
    }
    
	public void endProperty(String name, String value, String group) {		
	}

	public static String getApplicationProperty(String source, String path, String key) {
		String name = null;
		if (path==null) {	
			name = classLoaderMap.getServletContext().getInitParameter("aplicacion");
		}
		return getProperty(source, path, key, name);
	}
 
	public static String getGlobalProperty(String key) {	
		return getProperty(ID_COMPONENTE, null, key, CODIGO_APLICACION_FRAMEWORK);
	}	

	private static String getProperty(String source, String path, String key, String name) {		
		if(path==null){			
			// Without a path, the framework file is "/q70/q70.properties" by default. With
			// Q70ENTORNO set to "entorno" it is "/entorno/q70.properties". An application "miapp"
			// uses "/miapp/miapp.properties".
			if(name.equals(CODIGO_APLICACION_FRAMEWORK)&&existeParametroq70entorno)path="/"+PATH_CONFIGURACION_GLOBAL+name+".properties";
			else path="/"+name+"/"+name+".properties";
		}
		Properties propiedades = null;
		// Only application properties are cached, by path. Framework properties are reloaded from
		// the resource on every call.
		if(name!=null&&!name.equals(CODIGO_APLICACION_FRAMEWORK))propiedades = (Properties)Q70GestorCache.getSingleton().getElement(path);
		if(null == propiedades){
			try{
				propiedades = new Properties();
				// A leading slash makes Class.getResourceAsStream resolve the path from the
				// classpath root. A missing resource makes load throw, which is caught below.
				propiedades.load(Q70GestorArranqueConfiguracion.class.getResourceAsStream(path));
			}catch(Exception e){
				// null is returned only when tracing is active. Otherwise the empty Properties
				// object is cached for applications, and every later key returns null.
				if(Q70Traza.getSingleton().isTraceActive()){
					Q70Traza.getSingleton().trace(source, Q70TraceLevel.ERROR, "Error recuperando el fichero de propiedades " + path);
					return null;
				}
			}
			if(name!=null&&!name.equals(CODIGO_APLICACION_FRAMEWORK))Q70GestorCache.getSingleton().addElement(path, propiedades);
		}
		return propiedades.getProperty(key);
	}
    
	//--------------------------
    //Métodos de ayuda para recuperar InputStreams
    //--------------------------
    /**
     * Proporciona un InputStream de un recurso cuyo path se especifica comprimido dentro del webarchive para la aplicación especificada
     * en el web.xml
     * 
     * @param path Ruta del recurso relativa al classpath de la aplicación
     * @return InputStream sobre el recurso.
     */
    public static InputStream getApplicationResourceAsStream(String path){
    	String aplicacion = classLoaderMap.getServletContext().getInitParameter(NOMBRE_APLICACION); 
        // For example, application "miapp" and path "a.xml" give "/WEB-INF/aplic/miapp/exe/a.xml".
        return classLoaderMap.getServletContext().getResourceAsStream(PREFIJO_APLICACION_DENTRO_WAR+aplicacion+SUFIJO_APLICACION+path);
    }

    /**
     * Recupera un objeto inputstream correspondiente a algún fichero de datos de la aplicación, dentro de html/datos/,
     * a través del classloader del hilo actual.
     * @param path Path relativo de la aplicación al fichero de datos.
     * @return InputStream sobre el fichero de datos.
     */
    public static InputStream getApplicationDataAsStream(String path){
    	String dataPath = "html/datos/"+path; 
    	Q70LogInterno.log(dataPath);
        return Thread.currentThread().getContextClassLoader().getResourceAsStream(dataPath);    	
    }

    /**
     * Proporciona un InputStream sobre el recurso de configuración de la aplicación cuya ruta se especifica.
     * La ruta se antepone con el nombre de la aplicación (parámetro 'aplicacion' del web.xml) y se busca en el
     * classloader del sistema.
     * 
     * <p>Si la ruta no comienza por la barra se le añade.
     * 
     * @param path Ruta del recurso relativa a la configuración de la aplicación
     * @return InputStream sobre el recurso.
     */
    public static InputStream getApplicationConfigAsStream(String path){
    	String nombreAplicacion = classLoaderMap.getServletContext().getInitParameter(NOMBRE_APLICACION); 
    	// A leading slash is ensured so the application name and the path join correctly. For
    	// example, "conf.xml" becomes "miapp/conf.xml". A null path throws NullPointerException.
    	if(!path.startsWith("/")){
    		path="/"+path;
    	}
        return ClassLoader.getSystemResourceAsStream(nombreAplicacion + path);
    }
}
