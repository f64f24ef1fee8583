package es.solmevo.frmk.negocio.operacioninterna;

import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.util.HashMap;

/**
 * Clase Q70FactoriaOperacionesInternas.java
 * 
 */

public class Q70FactoriaOperacionesInternas implements Q70Arrancable {

	/**
	 * This is the key under which the single factory is stored in the startup manager. It is also
	 * the trace component name.
	 */
	private static final String COMPONENTE = "OPERACION_INTERNA";

	private static Q70Traza tr =  Q70Traza.getSingleton();

	private String xmlConfiguracion = null;

	/**
	 * Mapeo de identificadores de operaciones internas a los beans de
	 * configuración de las mismas. La clave del mapping es el identificador de la
	 * operación interna, y el valor de las claves es un objeto Q70OperacionInternaConfigBean
	 * con los datos leidos de la configuración.
	 */
	private HashMap mappingOperacionesInternas = null;

	/**
	 * Mapeo de identificadores de operaciones internas a las instancias creadas
	 * de las mismas. La clave del mapping es el identificador de la operación
	 * interna, y el valor de las claves es una instancia Q70OperacionInternaBase.
	 */

	protected HashMap operacionesInternas = new HashMap();

	/** Constructor por defecto */
	public Q70FactoriaOperacionesInternas() {
		
		super();
	}

	/**
	 * getSingleton
	 * 
	 * @return
	 */
	public static  Q70FactoriaOperacionesInternas getSingleton() {

		// The instance lives among the startup manager's attributes rather than in a static field.
		Q70FactoriaOperacionesInternas factOI = (Q70FactoriaOperacionesInternas) Q70GestorArranqueConfiguracion.getAttribute(COMPONENTE);
		if (factOI == null) {
			factOI = new Q70FactoriaOperacionesInternas();
			Q70GestorArranqueConfiguracion.setAttribute(COMPONENTE, factOI);
		}
		return factOI;
	}

	/**
	 * afterCreate
	 * 
	 * @param pathXML
	 */
	public void afterCreate(String pathXML) {
		
		// The path is kept so that reConfigure can reload the same file.
		this.xmlConfiguracion = pathXML;
		Q70ConfiguradorOperacionesInternas configurador = new Q70ConfiguradorOperacionesInternas(pathXML);
		// The configurator publishes its mapping to the instance returned by getSingleton(), so
		// the registered factory is the one that receives it.
		configurador.lanzarConfigurador();
	}

	/**
	 * beforeDestroy
	 */
	public void beforeDestroy() {

	}

	/**
	 * reConfigure
	 */
	public void reConfigure() {
		
		// This requires a mapping from an earlier load. Cached instances are dropped as well, so
		// the next requests build new ones from the reloaded file.
		mappingOperacionesInternas.clear();
		mappingOperacionesInternas = null;
		
		// vaciar objetos del HashMap de operacionesInternas
		operacionesInternas.clear();
		operacionesInternas = new HashMap();
		
		this.afterCreate(this.xmlConfiguracion);
	}

	/**
	 * Returns one shared instance per OI id. It is created on first use from the configured class
	 * and then reused. It returns null when the configured id is blank, and wraps any failure in
	 * Q70OperacionInternaException.
	 */
	public Q70OperacionInternaBase getOperacionInterna(String claveOI) throws Exception {
		
		String oiClase = null;
		Q70OperacionInternaBase oi = null;
		String oiId = null;
		
		try {
			
			if (tr.isTraceActive()) {
				
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
						"Buscando instancia de OI = " + claveOI + " en Pool");
			}

			// Recuperamos el objeto Q70OperacionInternaConfigBean del HashMap que tiene identificado por el id
			Q70OperacionInternaConfigBean oiCfgBean =(Q70OperacionInternaConfigBean) mappingOperacionesInternas.get(claveOI);
			
			if (null == oiCfgBean){
				if (tr.isTraceActive()) {
					
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
							"Error al recuperar la configuración de la OI con ID="+ claveOI
							+". Asegurese de haberla declarado en el configuracionOI.xml");
				}
			}
			
			// si tenemos configuración de la OI, recuperamos la clase a instanciar
			if (oiCfgBean != null) {
				oiClase = oiCfgBean.getOiClase();
			}
			
			//Get id de la OI
			oiId = oiCfgBean.getOiId();
			
			// A blank id logs an error and leaves oi null. No instance is created or cached.
			if((null == oiId)||(0 == oiId.trim().length())){
				
				if (tr.isTraceActive()) {
					
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
							"Error al recuperar la Clase implementadora de OI. " +
							"Asegurese de haberla declarado en el configuracionOI.xml");
				}
			}
			else{
			
				if (tr.isTraceActive()) {
					
					tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
							"Buscando clase implementadora de OI = " + oiId);
				}
				
	
				// Lookup and creation share one lock, so concurrent first requests for an id
				// create only one instance.
				synchronized (operacionesInternas) {
					
					// compruebo si la OI ya está creada a partir de su Id
					if ((oi = (Q70OperacionInternaBase) operacionesInternas.get(oiId)) == null) {
	
						// aquí llega si no está devuelvo nueva OI
						try {
							// creo clase implementadora a partir del nombre recuperado de la configuración
							if (tr.isTraceActive()) {
								
								tr.trace(COMPONENTE, Q70TraceLevel.INFO,
										"Creando nueva instancia de OI");
							}
	
							// The class needs a no-argument constructor and must extend
							// Q70OperacionInternaBase. Otherwise the error is wrapped below.
							oi = (Q70OperacionInternaBase) applicationInstance(oiClase);
							
							if (tr.isTraceActive()) {
								
								tr.trace(COMPONENTE, Q70TraceLevel.INFO,
										"Configurando la nueva instancia de OI");
							}
							// Le asigno una configuración para poder acceder a la configuración
							oi.setConfiguracion(oiCfgBean);
							
							
						} catch (Exception e) {
							
							if (tr.isTraceActive()) {
								
								tr.trace(COMPONENTE, Q70TraceLevel.INFO,
										"Error en la creación de nueva instancia de OI");
							}
							// Nothing was cached, so a later call tries the creation again.
							throw e;

						}
						
						// coloco la nueva OI en el HashMap con su Id como clave para las siguientes llamadas
						operacionesInternas.put(oiId, oi);
						
						if (tr.isTraceActive()) {
							
							tr.trace(COMPONENTE, Q70TraceLevel.INFO,
									"Nueva instancia de OI depositada en Pool");
						}
						
					} else {
						
						if (tr.isTraceActive()) {
							
							tr.trace(COMPONENTE, Q70TraceLevel.INFO,
									"Devolviendo una instancia de OI existente en Pool");
							
						}
						
					}
				}
			}
			
			
			return oi;
			
		} catch (Exception e) {
			
			// Every exception from this method leaves here wrapped, including the rethrow above.
			throw new Q70OperacionInternaException(this.getClass().toString(),
					"getOperacionInterna",
					"Excepción al crear/recuperar una instancia de OI", e);
		}
	}

	/**
	 * applicationInstance
	 * 
	 * @param nombreClase
	 * @return
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	private static  Object applicationInstance(String nombreClase)
	throws ClassNotFoundException, IllegalAccessException,
	InstantiationException {
		
		Class classNew = applicationClass(nombreClase);
		
		// Exceptions thrown by the constructor propagate out of newInstance.
		return classNew.newInstance();
	}

	/**
	 * applicationClass
	 * 
	 * @param nombreClase
	 * @return
	 * @throws ClassNotFoundException
	 */
	private static Class applicationClass(String nombreClase)
	throws ClassNotFoundException {
	
		// The thread context loader is preferred so that application classes can be found. This
		// class's own loader is used only when no context loader is set.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = Q70FactoriaOperacionesInternas.class.getClassLoader();
		}
		
		return loader.loadClass(nombreClase);
	}
	
	
	/**
	 * The map is stored as given.
	 */
	protected void setMappingOperacionesInternas(HashMap mappingOperacionesInternas) {
		this.mappingOperacionesInternas = mappingOperacionesInternas;
	}
	
}
