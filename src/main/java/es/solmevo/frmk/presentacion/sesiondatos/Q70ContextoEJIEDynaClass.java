package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.infraestructura.seguridad.Q70InformacionSeguridadInterface;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;

/**
 * Se encarga del manejo de atributos dinamicos de un contexto.
 * Permite definir campos para cada clave del contexto.
 * Esta clase no debe ser utilizada, se utiliza para la implementacion del framework.
 *
 */
public class Q70ContextoEJIEDynaClass implements DynaClass, Serializable {
	/**
	 * Only contextoClass and the security attribute list are serialized. The lookup chain and the
	 * cached property array are transient, so both start as null after deserialization until
	 * setContextoAntecesoresClass is called again.
	 */
	private static final long serialVersionUID = -3266823013329324478L;

	/**
	 * Clase responsable del manejo de atributos dinamicos del contexto.
	 */
	private DynaClass contextoClass;
	// Clases utilizadas el contexto que ha sido basado en otro contexto
	private transient List contextoAntecesoresClass;
	private transient DynaProperty[] propiedadesContexto;
	/** Objeto utilizado en la interceptacion de atributos para el tema de la seguridad. */
	 
	private List listaAtributosInformacionSeguridadInterface;
	// Objeto utilizado para generar la traza.
	 
	private static transient Q70Traza traza = Q70Traza.getSingleton();
	 
	private static final String ID_COMPONENTE = "CONTEXTODYNACLASS";
	
	/**
	 * Constructor sin parametros.
	 */
	public Q70ContextoEJIEDynaClass() {
		// Same as passing a null name, class and property list. The bean class then defaults to
		// Q70ContextoBasico.
		this(null, null, null);
	}
	
	/**
	 * No inicializa la propiedades.
	 *
	 * @param name nombre del bean
	 * @param cls la clase del bean
	 */
	public Q70ContextoEJIEDynaClass(String name, Class cls) {
		this(name, cls, null);
	}
	
	/*
	 * Construir objeto con una lista de propiedades
	 * @param name Nombre del bean
	 * @param cls Clase del bean
	 * @param properties Lista de las propiedades del bean
	 */
	public Q70ContextoEJIEDynaClass(String name, Class cls, DynaProperty[] properties) {
		this(name, cls, properties, null);
	}
	
	/*
	 * Constructor parametrizado
	 * @param name Nombre del nuevo bean
	 * @param cls Clase del bean
	 * @param properties Lista de las propiedades del bean
	 * @param contextoAntecesoresClass Lista de clases de contextos ascendentes 
	 */
	public Q70ContextoEJIEDynaClass(String name, Class cls, DynaProperty[] properties, List contextoAntecesoresClass) {
		super();
		// A null class falls back to Q70ContextoBasico, so newInstance always produces that type
		// unless another class is given.
		if (cls == null) {
			cls = Q70ContextoBasico.class;
		}
		contextoClass = new BasicDynaClass(name, cls, properties);
		this.contextoAntecesoresClass = contextoAntecesoresClass;
		// Inicializar la lista de propiedades que son interfaces
		if (properties != null) {
			// Records the name of every property whose type is, or extends,
			// Q70InformacionSeguridadInterface. The reverse order only changes list order, and
			// only whether the list is empty is read later.
			for (int i = properties.length - 1; i >= 0; i--) {
				doAddToInformacionSeguridad(properties[i], properties[i].getName());
			}
		}
	}
	
	/*
	 * @return Name of this DynaClass.
	 */
	public String getName() {
		return contextoClass.getName();
	}
	
	/*
	 * Obtiene el objeto DynaProperty de la propiedad especificada
	 * @param name nombre de la propiedad requerida
	 */
	public DynaProperty getDynaProperty(String name) {
		// Lookup order is own properties first, then each ancestor class in list order, then the
		// security fallback. The first match wins.
		DynaProperty da = contextoClass.getDynaProperty(name);
		if (da != null) {
			return da;
		}
		if (contextoAntecesoresClass != null) {
			for (Iterator listaTotalCtxIt = contextoAntecesoresClass.iterator(); listaTotalCtxIt.hasNext();) {
				DynaClass dc = (DynaClass) listaTotalCtxIt.next();
				da = null;
				// An ancestor may throw IllegalArgumentException for an unknown name. It is
				// swallowed so the remaining ancestors are still searched.
				try {
					// Es preciso matar la exception porque lo que sucede es que si no busca en todos
					da = dc.getDynaProperty(name);
				} catch (IllegalArgumentException iarg) {
					;// caso en el que se intente acceder a una propiedad que no existe no sale
				}
				if (da != null) {
					return da;
				}
			}
			return getInformacionSeguridadInterface(name);
		}
		return getInformacionSeguridadInterface(name);
	}
	
	/*
	 * Si el contexto declara atributos de tipo Q70InformacionSeguridadInterface, devuelve una propiedad
	 * de tipo String con el nombre pedido; en otro caso devuelve null.
	 */
	private DynaProperty getInformacionSeguridadInterface(String name) {
		// Stays null when no security-typed property was declared, so unknown names then yield
		// null.
		if (listaAtributosInformacionSeguridadInterface == null) {
			return null;
		}
		// If at least one security-typed property exists, any name not found elsewhere is reported
		// as a String property. The name is not compared with the recorded list, so lookups never
		// return null for such classes.
		if (listaAtributosInformacionSeguridadInterface.iterator().hasNext()) {
			// El atributo, es un atributo dinamico que ha sido definido sobre tipo Q70InformacionSeguridad por lo que debe actuarse como si lo fuera, por los metodos
			// de acceso
			return new DynaProperty(name, String.class);
		}
		return null;
	}
	
	/*
	 * @return un array de DynaProperty con las propiedades del bean modificadas
	 */
	public DynaProperty[] getDynaProperties() {
		// Returns the same cached array each call. Only setContextoAntecesoresClass and
		// setContextoClass clear it.
		if (propiedadesContexto != null) {
			return propiedadesContexto;
		}
		// Size is own plus every ancestor's count, with duplicates kept. Example: own 3, ancestors
		// 2 and 4 give 9 entries, own first, then ancestors in list order.
		int nPropiedades = contextoClass.getDynaProperties().length;
		if (contextoAntecesoresClass != null) {
			for (Iterator listaTotalCtxIt = contextoAntecesoresClass.iterator(); listaTotalCtxIt.hasNext();) {
				DynaClass dc = (DynaClass) listaTotalCtxIt.next();
				nPropiedades += dc.getDynaProperties().length;
			}
		}
		propiedadesContexto = new DynaProperty[nPropiedades];
		int i = 0;
		System.arraycopy(contextoClass.getDynaProperties(), 0, propiedadesContexto, i, contextoClass.getDynaProperties().length);
		i += contextoClass.getDynaProperties().length;
		if (contextoAntecesoresClass != null) {
			for (Iterator listaTotalCtxIt = contextoAntecesoresClass.iterator(); listaTotalCtxIt.hasNext();) {
				DynaClass dcCtxBasic = (DynaClass) listaTotalCtxIt.next();
				DynaProperty[] listTotalCtx = dcCtxBasic.getDynaProperties();
				// recorrer los elementos de la lista de cada contexto sobre el que se construye
				System.arraycopy(listTotalCtx, 0, propiedadesContexto, i, listTotalCtx.length);
				// las posiciones totales son las posiciones acumuladas  
				i += listTotalCtx.length;  
			}
		}
		return propiedadesContexto;
	}
	
	/**
	 * Crea un nuevo bean de la clase correspondiente sin inicializar parametros.
	 * 
	 * @return un nuevo bean de la clase correspondiente
	 * @exception IllegalAccessException  Error de acceso
	 * @exception InstantiationException  No se puede instanciar el nuevo objeto
	 */
	public DynaBean newInstance() throws IllegalAccessException, InstantiationException {
		return contextoClass.newInstance();
	}
	
	/*
	 * @return La lista de DynaClass de los contextos ascendentes
	 */
	public List getContextoAntecesoresClass() {
		return contextoAntecesoresClass;
	}
	
	/*
	 * Asignar la lista de DynaClass de los contextos ascendentes
	 */
	public void setContextoAntecesoresClass(List contextoAntecesoresClass) {
		this.contextoAntecesoresClass = contextoAntecesoresClass;
		// propiedades de contexto no valen
		propiedadesContexto = null;
	}
	
	/**
	 * Especial para que la clase de contexto en tiempo de definicion pueda hacer el acceso a sus propias propiedades.
	 *
	 * @param name Nombre de la propiedad buscada
	 * @return el DynaProperty de la propiedad buscada
	 */
	public DynaProperty getPropiedadDePrimerNivel(String name) {
		// Own properties only. Neither ancestors nor the security fallback are consulted.
		return contextoClass.getDynaProperty(name);
	}
	
	/**
	 * Especial para que la clase de contexto en tiempo de definicion pueda hacer el acceso a sus propias propiedades.
	 *
	 * @return un array de DynaProperty con las propiedades del contexto.
	 */
	public DynaProperty[] getPropiedadesDePrimerNivel() {
		// Own properties only, not the combined and cached array.
		return contextoClass.getDynaProperties();
	}
	
	/**
	 * Clears the cache so the next getDynaProperties recombines. The security list keeps the names
	 * found in the constructor.
	 */
	public void setContextoClass(DynaClass contextoClass) {
		this.contextoClass = contextoClass;
		// propiedades de contexto no valen
		propiedadesContexto = null;
	}
	
	/*
	 * Inicializa la lista de propiedades que son interfaces
	 *
	 * @param dynaProperty DynaProperty de la propiedad
	 * @param name Nombre del atributo
	 */
	private void doAddToInformacionSeguridad(DynaProperty dynaProperty, String name) {
		// El tipo es la interfaz, la implementa o la hereda
		if (Q70InformacionSeguridadInterface.class.isAssignableFrom(dynaProperty.getType())) {
			// Created lazily with capacity 1. It stays null until a security-typed property is
			// found.
			if (listaAtributosInformacionSeguridadInterface == null) {
				listaAtributosInformacionSeguridadInterface = new ArrayList(1);
			}
			listaAtributosInformacionSeguridadInterface.add(name);
		}
	}
	 
}
