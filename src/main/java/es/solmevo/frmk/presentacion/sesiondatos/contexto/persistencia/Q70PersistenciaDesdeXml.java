package es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia;

import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoJerarquicoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70ContextoEJIERuntimeException;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70ContextoUtilidades;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70DatosDeSqlCampo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;

/**
 * <p>Esta clase es una clase de persistencia simple. Accede al contexto a partir de un xml.</p>
 * 
 * @see es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoJerarquicoEJIE
 */
public class Q70PersistenciaDesdeXml extends Q70PersistenciaDesdeDynaBean 
	implements Q70Configurable {

	//-------------- Atributos de clase --------------	
	
	// Ruta del xml de donde se extraerá el contexto
	private String rutaXml;
	
	// Contexto recuperado desde el xml.
	private DynaBean dBeanSalida;
	
	// Indica si se puede salvar el contexto.
	private boolean isMantenible = true;
	
	// Almacenará padre por nivel.
	private transient Stack pilaDePadres;
	
	// Dyna Property, valor y nombre del atributo.
	private transient DynaProperty propiedad;
	private transient String nombreAtributo;
	private transient String tipoAtributo;
	private transient String valorAtributo;
	
	//Nombre del campo en BBDD.
	private transient String nombreSqlCampo;
	
	//Indica si la propiedad es clave
	private transient boolean isKey; 
	
	private transient boolean isNoPersistente;
	    
	//-------------- Constantes --------------
	
	// ID del componente para los errores.
	private static final String ID_COMPONENTE = "PERSISTENCIA_DESDE_XML";	
	
	//-------------- Variables de instancia --------------
	
	// Datos de los contextos
	private transient DatosDeContexto datosDeContextoNuevo; // Nodo que está recibiendo datos.
	private transient DatosDeContexto datosDeContextoRaiz;  // Raiz del arbol de contextos.
	
	//-------------- Constructores --------------	

	/**
	 * <p>Constructor.</p>
	 *
	 * @param entrada, entrada del objeto. 
	 */
	public Q70PersistenciaDesdeXml(final Object entrada) throws Q70PersistenciaMalInicializadaException {
		super(entrada);
	} // Q70PersistenciaDesdeXml

	//-------------- Métodos de negocio --------------

	/**
	 * <p>Inicializa el objeto.</p>
	 *
	 * @param entrada, objeto que inicializara el objeto.
	 */
	protected void initialize(final Object entrada) throws Q70PersistenciaMalInicializadaException {
		// The value must be the XML path as a String; null also fails the instanceof test.
		if (entrada != null && entrada instanceof String) { 
			// Guardo la ruta del xml donde estan los datos iniciales de las propiedades del contexto.
			rutaXml = (String) entrada;
		} else {	
			throw new Q70PersistenciaMalInicializadaException(ID_COMPONENTE,
				this.getClass().toString(), "initialize()", 
				"Clase incorrectamente inicializada", null);
		}
	} // initialize
	
	/**
	 * <p>Método utilizado cuando el proxy quiere saber si el contexto es mantenible 
	 * o no.</p>
	 *
	 * @return boolean indicando si es mantenible 
	 */
    public boolean isMantenible() {
    	// Once crearContexto has set a handler named in the XML, the handler decides, and the
    	// local flag is ignored.
    	if (getManejadorPersistencia()==null) {
    		return isMantenible;
    	} else {
    		return getManejadorPersistencia().isMantenible();
    	}
    	
    } // isMantenible

    /**
	 * <p>Devuelve el contexto almacenado en el XML. </p>
	 *
     * @return DynaBean contexto almacenado en el xml.
     */ 
    public DynaBean toDynaBean() {
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "*** INICIO toDynaBean() *****************************");
		}
    	
		// Generar dBean desde XML
		generarDynaBeanDesdeXML();
		
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "*** FIN    toDynaBean() *****************************");
		}
		return dBeanSalida;
    } // toDynaBean

    /**
	 * <p>Le devuelve el control al padre para que este actualice el 
	 * contexto con los valores del xml.</p>
	 */
    public synchronized boolean doGetContexto() {
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "*** INICIO doGetContexto() *****************************");
		}
    	
    	// With a handler set, reading is fully delegated and the XML is not parsed again.
    	if (getManejadorPersistencia() != null) {
    	    return getManejadorPersistencia().doGetContexto();
    	}
    	
    	// Generar dBean desde XML
		generarDynaBeanDesdeXML();
		
		// Método que actualizará las propiedades del contexto padre
		// Utilizo un closure.
		Closure cierre = new Closure() {
			public void execute(final Object dynaPropertyObjeto) {
				final DynaProperty propiedad = (DynaProperty) dynaPropertyObjeto;
				final String nombreDePropiedad = propiedad.getName();				
				try {
					// A parent property that dBeanSalida lacks throws a RuntimeException. It is
					// skipped, so the parent keeps its current value.
					getContextoEJIEParent().set(nombreDePropiedad, dBeanSalida.get(nombreDePropiedad)); 
				} catch (RuntimeException e) {					
					// Como un mapa si no existe entrada en el mapa da error cuando realizas un get.
				}
            }
        };
        
        // Obtengo el mapa con todo el contexto.
        final List l = 
        	new ArrayList(getContextoEJIEParent().getDynaClass().getDynaProperties().length);
		CollectionUtils.addAll(l,getContextoEJIEParent().getDynaClass().getDynaProperties());
		
		// Pongo todo el contexto mantenible.
		final boolean lEstadoDeContextoMantenible = this.isMantenible();		
		this.isMantenible = true; // Contexto mantenible
		
		// Actualizo el contexto del proxy con los datos del contexto del xml.
		CollectionUtils.forAllDo(l, cierre);
		
		// Devuelvo el estado al proxy.
		this.isMantenible = lEstadoDeContextoMantenible;
		
		// Le devuelvo el control a proxy y a él le toca actualizar el contexto.
		final boolean resultado = true;
		
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
				"*** FIN    doGetContexto():" + resultado + " *****************************");
		}
			
		return resultado;
	}  // doGetContexto

    //-------------- Métodos de la interfaz Q70Configurable --------------
    
	/**
	 * <p> No se utiliza. Método de la inicialización de la configuración</p>
	 * 
	 */
	public void beginConfiguration() {
	    return;
	}  // beginConfiguration

	/**
	 * <p> No se utiliza. Método de la finalización de la configuración</p>
	 * 
	 */
	public void endConfiguration() {
	    return;
	} // endConfiguration

    /**
     * <p>Crea una nueva lista de atributos o una lista de contextos.</p>  
     * 
     * @param elemento    Elemento Xml a ser procesado
     * @param espacio     URI del espacio de nombres del elemento
     * @param ruta        Ruta del elemento XML
     */
	public void beginList(final String elemento, final String espacio, final String ruta) {
		if (elemento.equals("listaAtributos")) {
			// Each list is created only once per node. A repeated "listaAtributos" element adds to
			// the same list.
			if (datosDeContextoNuevo.getListaPropiedades() == null) {
				// Crear la lista de atributos.
				datosDeContextoNuevo.setListaPropiedades(new ArrayList(5));
			}
		} else if (elemento.equals("listaContextos")) {
			if (datosDeContextoNuevo.getListaContextos() == null) {
				// Crear la lista de contextos hijos del nodo que está recibiendo datos
				datosDeContextoNuevo.setListaContextos(new ArrayList(5));
			}
			// El nodo que está recibiendo datos guardará a padre. Servirá para generar al padre.
			pilaDePadres.add(datosDeContextoNuevo);
		}
	} // beginList

    /**
     * <p>Cierra una lista de contextos, retirando su padre de la pila.</p>  
     * 
     * @param elemento    Elemento Xml a ser procesado
     * @param espacio     URI del espacio de nombres del elemento
     * @param ruta        Ruta del elemento XML
     */
	public void endList(final String elemento, final String espacio, final String ruta) {
		if (elemento.equals("listaContextos")) {
			// Pairs with the push in beginList, so the top of the stack is always the parent of
			// the contexts being read.
			pilaDePadres.pop();
		}
	} // endList	
	
    /**
	 * <p>Lee desde el xml los datos de contextos.</p>  
	 * 
     * @param elemento    Elemento Xml a ser procesado
     * @param espacio     URI del espacio de nombres del elemento
     * @param ruta        Ruta del elemento XML
     */
	public void beginStructure(final String elemento, final String espacio, final String ruta) {
		if (elemento.equals("contexto")) {
			// A "contexto" element whose path contains "listaContextos/contexto" is a child node
			// and hangs from the parent on top of the stack. Any other "contexto" starts the root
			// and resets the stack, so each parse starts with no parents left over.
			if (ruta.indexOf("listaContextos/contexto") > -1) {					
				datosDeContextoNuevo = new DatosDeContexto();
				datosDeContextoNuevo.setPadre(((DatosDeContexto)pilaDePadres.peek()));					
			} else {
				datosDeContextoRaiz = new DatosDeContexto();
				datosDeContextoRaiz.setPadre(null);
				datosDeContextoNuevo = datosDeContextoRaiz;						
				pilaDePadres = new Stack();
			}
		} 
	} // beginStructure
	
	/**
	 * <p>Lee desde el xml los datos de cada atributo.</p>  
	 * 
     * @param elemento    Elemento Xml a ser procesado
     * @param espacio     URI del espacio de nombres del elemento
     * @param ruta        Ruta del elemento XML
     */
	public void endStructure(final String elemento, final String espacio, final String ruta) {
		if (elemento.equals("atributo")) {				
			try {
				// tipoAtributo must be a fully qualified class name that Class.forName can load.
				// Otherwise this attribute is dropped and only a trace is written.
				propiedad = new DynaProperty(nombreAtributo, Class.forName(tipoAtributo));
				final Object [] datosDeAtributo = {propiedad, valorAtributo};
				// The current node must already have opened "listaAtributos"; otherwise
				// getListaPropiedades() is null.
				datosDeContextoNuevo.getListaPropiedades().add(datosDeAtributo);
				
				//Se crean datos de Sqlcampos
				datosDeContextoNuevo.getListaSqlCampos().add(new Q70DatosDeSqlCampo(nombreSqlCampo, tipoAtributo, nombreAtributo, isKey, isNoPersistente));
				// Clears the per-attribute state so the claveSQL and NoPersistenteEnBD flags do
				// not carry over to the next attribute.
				inicializarVariables();
			} catch (ClassNotFoundException e) {
				if (traza.isTraceActive()) {
					traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en finEstructura(): " + e.getMessage());
				}
			}
		} else if (elemento.equals("contexto")) {
			// Uses the same path test as beginStructure, so a node is closed the same way it was
			// opened, as a child or as the root.
			if (ruta.indexOf("listaContextos/contexto") > -1) {
				// Tengo el nodo y sus atributos, guardo el contexto.					
				datosDeContextoNuevo.getPadre().getListaContextos().add(crearContexto(datosDeContextoNuevo));
				// Once a child is closed, later attributes and properties go to its parent again,
				// until the parent's own "contexto" ends.
				datosDeContextoNuevo = datosDeContextoNuevo.getPadre();						
			} else {
				// Cargamos lista de contextos hijos para lo hijos del raiz.
				Q70ContextoJerarquicoEJIE contexto = crearContexto(datosDeContextoRaiz);
				// The root is created last, after all its children have been added to its list.
				contexto.setContextoLista(datosDeContextoRaiz.getListaContextos());					
				// El contexto está entero en este punto, se lo asigno al salida.
				dBeanSalida = contexto;
			}
		} 
	} // endStructure	
	
    /**
	 * <p>Obtiene nombre, tipo y valor de cada atributo.</p>  
	 * 
     * @param nombre      Nombre del elemento Xml
     * @param valor       Valor del elemento
     * @param espacio     URI del espacio de nombres del elemento
     * @param ruta        Ruta completa del elemento XML
     */
	public void beginProperty(final String nombre, final String valor, final String espacio, final String ruta) {
		if (nombre.equals("nombreAtributo")) {
			nombreAtributo = valor;
		} else if (nombre.equals("valorAtributo")) {
			valorAtributo = valor;
		} else if (nombre.equals("tipoAtributo")) {
			tipoAtributo = valor;
		} else if (nombre.equals("nombreSQL")) {
			nombreSqlCampo = valor;
		} else if (nombre.equals("claveSQL")) {
			// Only the element's presence counts; its value is ignored. The same holds for
			// NoPersistenteEnBD.
			isKey = true;
		} else if (nombre.equals("NoPersistenteEnBD")) {
			isNoPersistente = true;
		} else if (nombre.equals("claseContexto")) {
			datosDeContextoNuevo.setClaseContexto(valor);
		} else if (nombre.equals("tipoContexto")) {
			datosDeContextoNuevo.setTipoContexto(valor);
		} else if (nombre.equals("idContexto")) {
			datosDeContextoNuevo.setIdContexto(valor);
		} else if (nombre.equals("isMantenible")) {
			// This sets the flag of this persistence object, not of the node being read. If
			// several nodes set it, the last one read wins.
			isMantenible = Boolean.valueOf(valor).booleanValue();
		} else if (nombre.equals("manejadorPersistencia")) {
			datosDeContextoNuevo.setManejadorPersistenciaContexto(valor);
		} else if (nombre.equals("dataSourceSQL")) {
			datosDeContextoNuevo.setSqlDataSource(valor);
		} else if (nombre.equals("tablaSQL")) {
			datosDeContextoNuevo.setSqlTabla(valor);
		} else if (nombre.equals("condicionSQL")) {
			datosDeContextoNuevo.setSqlWhere(valor);
		}
	} // beginProperty
	
	
	/**
	 * <p>No se utiliza. Método de la finalizacion de la propiedad</p>
	 * 
     * @param nombre      Nombre del elemento Xml
     * @param espacio     URI del espacio de nombres del elemento
     * @param ruta        Ruta completa del elemento XML
     */
	public void endProperty(final String nombre, final String espacio, final String ruta) {
		return;
	} // endProperty

	// ---------------------------- Métodos privados ----------------------------

	private Q70ContextoJerarquicoEJIE crearContexto(final DatosDeContexto dc) {
		Q70ContextoJerarquicoEJIE contexto = null;
		try {
			// Crear bean tipado:
			final DynaProperty [] aProps = new DynaProperty [dc.getListaPropiedades().size()];
			// Element i of the list goes to slot i, so the array keeps the order of the XML
			// whatever the loop direction.
			for (int i = aProps.length - 1; i >= 0; i--) {
				final Object [] o = (Object []) dc.getListaPropiedades().get(i);
				aProps [i] = (DynaProperty)o[0];
	    	}
			// With no name and no bean class, BasicDynaClass creates BasicDynaBean instances.
			final BasicDynaClass dynaClass = new BasicDynaClass(null, null, aProps);		
			Object [] oTemp;
			Q70ManejadorPersistenciaContextoEJIE headPersistencia = null;
			final DynaBean dbContexto = dynaClass.newInstance();
			for (int i = aProps.length - 1; i >= 0; i--) {
				oTemp = (Object []) dc.getListaPropiedades().get(i);
				cargarPropiedadEnDynaBean(dbContexto, (DynaProperty)oTemp[0], (String)oTemp[1]);
	    	}
			
			// Manejador de persistencia: por defecto desde el DynaBean, o el indicado en el xml.
			try{
				// With no handler class in the XML, the node gets its own
				// Q70PersistenciaDesdeDynaBean over its bean, and this object's handler is not
				// changed.
				if (datosDeContextoNuevo.getManejadorPersistenciaContexto() == null){
					headPersistencia = new Q70PersistenciaDesdeDynaBean(dbContexto);					
				} else {
					// The handler class needs a public constructor taking Object. It receives the
					// list in the order dataSource, table, where, SQL fields, with missing strings
					// given as "".
					final List listaAtributosPersistencia = new ArrayList(5);
					listaAtributosPersistencia.add(dc.getSqlDataSource());
					listaAtributosPersistencia.add(dc.getSqlTabla());
					listaAtributosPersistencia.add(dc.getSqlWhere());
					listaAtributosPersistencia.add(dc.getListaSqlCampos());
					final Class persistenciaSQLClass =  Class.forName(datosDeContextoNuevo.getManejadorPersistenciaContexto()); 
					final Constructor persistenciaSQLConstructor =  persistenciaSQLClass.getConstructor(Object.class);	
					headPersistencia = (Q70ManejadorPersistenciaContextoEJIE) persistenciaSQLConstructor.newInstance(listaAtributosPersistencia);
					// Every node that names a handler replaces this object's handler. Since the
					// root is created last, a handler on the root wins.
					this.setManejadorPersistencia(headPersistencia);
				}				
			} catch(Q70PersistenciaMalInicializadaException ex){
				if (traza.isTraceActive()){
					traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR
						, "Error en crear persistencia por defecto, PersistenciaDesdeXML en clase:"+getClass()+"..."+dc.getIdContexto());
				}
				Q70GestorDeExcepciones.getSingleton().recogerThrowable(ex);				
			}

			//Cargar las propiedades del contexto.
			final Class contextoClass = Class.forName(dc.getClaseContexto());			
			final Constructor contextoConstructor = contextoClass.getConstructor(	
					DynaBean.class, Q70ManejadorPersistenciaContextoEJIE.class, String.class, String.class);				
			contexto = (Q70ContextoJerarquicoEJIE) contextoConstructor.newInstance(
					new Object[]{dbContexto, headPersistencia, dc.getTipoContexto(), dc.getIdContexto()});											
		} catch (ClassNotFoundException cnfe) {
			if (traza.isTraceActive()){
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en crearContexto():'"+cnfe.getMessage()+"','"+cnfe.getClass()+"','"+rutaXml+"'");
			}
			throw new Q70ContextoEJIERuntimeException(ID_COMPONENTE, getClass().getName(), "crearContexto()", "No se ha podido crear el contexto de "+rutaXml, cnfe);
		} catch (NoSuchMethodException nsm) {
			if (traza.isTraceActive()){
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en crearContexto():'"+nsm.getMessage()+"','"+nsm.getClass()+"','"+rutaXml+"'");
			}
			throw new Q70ContextoEJIERuntimeException(ID_COMPONENTE, getClass().getName(), "crearContexto()", "No se ha podido crear el contexto de "+rutaXml, nsm);
		} catch (IllegalAccessException iae) {
			if (traza.isTraceActive()){
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en crearContexto():'"+iae.getMessage()+"','"+iae.getClass()+"','"+rutaXml+"'");
			}
			throw new Q70ContextoEJIERuntimeException(ID_COMPONENTE, getClass().getName(), "crearContexto()", "No se ha podido crear el contexto de "+rutaXml, iae);
		} catch (InstantiationException ie) {
			if (traza.isTraceActive()){
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en crearContexto():'"+ie.getMessage()+"','"+ie.getClass()+"','"+rutaXml+"'");
			}
			throw new Q70ContextoEJIERuntimeException(ID_COMPONENTE, getClass().getName(), "crearContexto()", "No se ha podido crear el contexto de "+rutaXml, ie);
		} catch (InvocationTargetException ite) {
			if (traza.isTraceActive()){
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en crearContexto():'"+ite.getMessage()+"','"+ite.getClass()+"','"+rutaXml+"'");
			}
			throw new Q70ContextoEJIERuntimeException(ID_COMPONENTE, getClass().getName(), "crearContexto()", "No se ha podido crear el contexto de "+rutaXml, ite);
		}
		// The child list is null when the node had no "listaContextos".
		contexto.setContextoLista(dc.getListaContextos());
		return contexto;
	} // crearContexto
	
	private void inicializarVariables() {
		nombreSqlCampo = null;
		valorAtributo = null;
		tipoAtributo = null;
		nombreAtributo = null;
		isNoPersistente = false;
		isKey = false;
	}
	
	private void cargarPropiedadEnDynaBean(final DynaBean dbContexto, final DynaProperty dp, final String valor) {
		Properties prop = null;
		InputStream is = null;
		if (!dp.getType().getName().equals("java.util.Properties")) {
			// For any type other than String, an empty value becomes null instead of being
			// converted. A String keeps "".
			if (!dp.getType().getName().equals("java.lang.String") && valor.equals("")){
				dbContexto.set(dp.getName(),null);
			}else{
				dbContexto.set(dp.getName(), ConvertUtils.convert(valor, dp.getType()));
			}
		} else {
			// For Properties, the value is a resource path whose contents are loaded. A read
			// failure is traced and passed to the exception manager, and the property is left
			// unset.
			try {					
				// Obtenemos el fichero de propiedades
				is = Q70ContextoUtilidades.getInputStream(valor);
						
				//Cargamos las propiedades y se las asignamos al DynaBean
				prop = new Properties();
				prop.load(is);
				dbContexto.set(dp.getName(), prop);
			} catch (NullPointerException npe) {
				if (traza.isTraceActive()){
					traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, npe.getClass() + ":" + npe.getMessage() + ". [" + dp.getName() + ":" + dp.getType() + ":" + valor + "]");
				}
				Q70GestorDeExcepciones.getSingleton().recogerThrowable(npe);			
			} catch (IOException ioe) {
				if (traza.isTraceActive()){
					traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, ioe.getClass() + ":" + ioe.getMessage() + ". [" + dp.getName() + ":" + dp.getType() + ":" + valor + "]");
				}
				Q70GestorDeExcepciones.getSingleton().recogerThrowable(ioe);			
			}
		}
	}
	
	/**
	 * <p>Generar el dyna bean basándose en la ruta guardada.</p>
	 *
	 */
	private void generarDynaBeanDesdeXML() {
		// The stream is opened again from rutaXml on every call. dBeanSalida is only assigned when
		// the root closes, so after an error it may hold an earlier result, or null on the first
		// call.
		final Q70Configurador config =
			new Q70Configurador(this, Q70ContextoUtilidades.getInputStream(rutaXml));
		try {
			config.generateConfiguration();
		} catch (Q70UtilidadesExcepcion ex) {
			if (traza.isTraceActive()){
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Generando xml:"+getClass()+"...Exception:"+ex.getMessage()+"...Contexto:"+getContextoEJIEParent().getTipoContexto()+":"+getContextoEJIEParent().getIdContexto());
			}
		}
		
	} // generarDynaBeanDesdeXML
	
	// ---------------------------- Métodos de clases privadas ----------------------------

	/**
	 * <p> Clase interna que bufferea los datos de un contexto
	 * 
	 */
	private class DatosDeContexto {
		private DatosDeContexto padre;
		private List listaPropiedades;
		private String claseContexto;
		private String tipoContexto;
		private String idContexto;
		private List listaContextos;
		private String manejadorPersistenciaContexto;
		private String sqlDataSource;
		private String sqlTabla;
		private String sqlWhere;
		private List listaSqlCampos;

		public String getClaseContexto() {
			if (claseContexto == null) {
				claseContexto = "es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoBasico";
			}
			return claseContexto;
		}
		public String getIdContexto() {
			if (idContexto == null) {
				// The default "" is stored, so later calls return the same value.
				idContexto = "";
			}
			return idContexto;
		}
		public List getListaContextos() {
			return listaContextos;
		}
		public List getListaPropiedades() {
			return listaPropiedades;
		}
		public DatosDeContexto getPadre() {
			return padre;
		}
		public String getTipoContexto() {
			if (tipoContexto == null) {
				tipoContexto = "";
			}
			return tipoContexto;
		}
		public void setClaseContexto(final String claseContexto) {
			this.claseContexto = claseContexto;
		}
		public void setIdContexto(final String idContexto) {
			this.idContexto = idContexto;
		}
		public void setListaContextos(final List listaContextos) {
			this.listaContextos = listaContextos;
		}
		public void setListaPropiedades(final List listaPropiedades) {
			this.listaPropiedades = listaPropiedades;
		}
		public void setPadre(final DatosDeContexto padre) {
			this.padre = padre;
		}
		public void setTipoContexto(final String tipoContexto) {
			this.tipoContexto = tipoContexto;
		}
		public void setSqlTabla(final String string) {
			sqlTabla = string;		
		}
		public void setSqlWhere(final String string) {
			sqlWhere = string;			
		}
		public List getListaSqlCampos() {
			if (listaSqlCampos == null) {
				// Created on first use, so attributes can always add SQL field data, even for a
				// node with no SQL settings.
				this.listaSqlCampos = new ArrayList(5);
			}
			return listaSqlCampos;
		}
		public String getSqlTabla() {
			if(sqlTabla == null){
				// The SQL getters return "" without storing it, so the field stays null.
				return "";
			}
			return sqlTabla;
		}
		public String getSqlWhere() {
			if(sqlWhere == null){
				return "";
			}			
			return sqlWhere;
		}
		public String getSqlDataSource() {
			if(sqlDataSource == null){
				return "";
			}						
			return sqlDataSource;
		}
		public void setSqlDataSource(final String sqlDataSource) {
			this.sqlDataSource = sqlDataSource;
		}
		/**
		 * <p>Devuelve el valor de manejadorPersistenciaContexto. </p>
		 *
		 * @return String manejadorPersistenciaContexto.
		 */
		public String getManejadorPersistenciaContexto() {
			return manejadorPersistenciaContexto;
		}
		/**
		 * <p>Asigna el valor de manejadorPersistenciaContexto. </p>
		 *
		 * @param manejadorPersistenciaContexto, atributo manejadorPersistenciaContexto.
		 */
		public void setManejadorPersistenciaContexto(final String manejadorPersistenciaContexto) {
			this.manejadorPersistenciaContexto = manejadorPersistenciaContexto;
		}
	} // Datos de contexto	
	
} // Q70PersistenciaDesdeXml
