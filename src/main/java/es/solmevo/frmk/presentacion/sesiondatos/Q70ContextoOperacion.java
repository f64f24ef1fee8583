package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70ManejadorPersistenciaContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70PersistenciaMalInicializadaException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;

/**
 *  Contexto que busca en su lista de contextos de sesion los atributos que no define el mismo.
 *  Esta clase no debe ser utilizada, se utiliza para la implementación del framework.
 *
 */
public class Q70ContextoOperacion extends Q70ContextoBasico implements Externalizable {
	/** Lista de los contextos manejados.*/
	 
	private List contextoSesion = new ArrayList(NUMERO_DE_CONTEXTOSESION);
	 
	/**
	 * Only the initial capacity. The list grows beyond 8 entries.
	 */
	private static final int NUMERO_DE_CONTEXTOSESION = 8;
	
	/**
	 * Constructor vacío de la clase.
	 */
	public Q70ContextoOperacion() {
		super();
	}
	/**
	 * Construye el contexto con la clase "contextoOperacionDynaClass" pasada como parámetro.
	 */
	public Q70ContextoOperacion(DynaClass contextoOperacionDynaClass) {
		super(contextoOperacionDynaClass);
	}
	/**
	 * Contructor parametrizado.
	 *
	 * @param contexto  Contexto actual
	 * @param manejadorPersistencia Del tipo ManejadorPersistencia
	 * @param tipoContexto Tipo del contexto
	 * @param idContexto Identificador del contexto
	 */
	public Q70ContextoOperacion(DynaBean contexto, Q70ManejadorPersistenciaContextoEJIE manejadorPersistencia, String tipoContexto, String idContexto) {
		super(contexto, manejadorPersistencia, tipoContexto, idContexto);
	}
	/**
	 * @param posicion Posición que ocupa el dato en la lista
	 * @return el contexto indicado.
	 */
	public Q70ContextoJerarquicoEJIE getContextoSesion(final int posicion) {
		if (contextoSesion == null) {
			return null;
		}
		// Only positions at or past the end return null. A negative position throws
		// IndexOutOfBoundsException from the list.
		if (posicion >= contextoSesion.size()) {
			return null;
		}
		return (Q70ContextoJerarquicoEJIE) contextoSesion.get(posicion);
	}
	/**
	 * Devuelve el contexto que se le indica.
	 * 
	 * @param tipo clave del contexto 
	 * @return Contexto indicado.
	 */
	public Q70ContextoJerarquicoEJIE getContextoSesion(final String tipo) {
		// This context answers for its own type. Otherwise the list is searched from last to
		// first, so a later-added context wins over an earlier one of the same type.
		if (getTipoContexto().equals(tipo)) {
			return this;
		}
		if (contextoSesion == null) {
			return null;
		}
		for (int i = contextoSesion.size() - 1; i >= 0; i--) {
			if (getContextoSesion(i).getTipoContexto().equals(tipo)) {
				return getContextoSesion(i);
			}
		}
		return null;
	}
	/**
	 * Eliminar del contexto actual el contexto que le pasan.
	 * @param contextoABorrar Contexto.
	 */
	public void removeContextoSesion(final Q70ContextoJerarquicoEJIE contextoABorrar) {
		if (contextoSesion == null) {
			return;
		}
		// After any change to the list, the DynaClass ancestor chain is rebuilt so property lookup
		// matches the list. The DynaClass must be a Q70ContextoEJIEDynaClass, or the cast fails.
		contextoSesion.remove(contextoABorrar);
		List contextoClassAncestors = getContextoClassAncestors();
		((Q70ContextoEJIEDynaClass) this.getDynaClass()).setContextoAntecesoresClass(contextoClassAncestors);
	}
	/**
	 * Se anade el contexto a la lista de los contextos manejados por el actual, si no esta ya en ella.
	 * @param contextoNuevo Contexto nuevo.
	 */
	public void addContextoSesion(final Q70ContextoJerarquicoEJIE contextoNuevo) {
		if (contextoSesion == null) {
			contextoSesion = new ArrayList(NUMERO_DE_CONTEXTOSESION);
		}
		// contains uses the overridden equals, which compares attributes and values, so a distinct
		// but equal context is not added.
		if (contextoSesion.contains(contextoNuevo)) {
			return;
		}
		contextoSesion.add(contextoNuevo);
		List contextoClassAncestors = getContextoClassAncestors();
		((Q70ContextoEJIEDynaClass) this.getDynaClass()).setContextoAntecesoresClass(contextoClassAncestors);
	}
	/**
	 * Referencia los contextos que dependen del contexto actual.
	 * 
	 * @param contextoLista Lista de los contextos.
	 */
	public void setContextoLista(final List contextoLista) {
		// The list is kept by reference. Later changes made directly to it do not rebuild the
		// ancestor chain.
		contextoSesion = contextoLista;
		((Q70ContextoEJIEDynaClass) this.getDynaClass()).setContextoAntecesoresClass(getContextoClassAncestors());
	}
	 
	private List getContextoClassAncestors() {
		// Null or empty yields null, so the DynaClass searches only its own properties.
		if (contextoSesion == null || contextoSesion.size() == 0) {
			return null;
		}
		List listaAntecesoresClass = new ArrayList(contextoSesion.size());
		for (Iterator listaCtxIt = contextoSesion.iterator(); listaCtxIt.hasNext();) {
			// Every element must be a DynaBean, or a ClassCastException is thrown here.
			DynaBean antecesor = (DynaBean) listaCtxIt.next();
			listaAntecesoresClass.add(antecesor.getDynaClass());
		}
		return listaAntecesoresClass;
	}
	/**
	 * @return la lista de los contextos manejados por el actual.
	 */
	public List getContextoLista() {
		return contextoSesion;
	}
	/**
	 * @return Devuelve el DynaClass asociado al contexto
	 */
	public DynaClass getDynaClass() {
		return super.getDynaClass();
	}
	/**
	 * Comprueba si la clave pedida pertenece al contexto actual.
	 * 
	 * @param clave Clave del atributo.
	 * @param subclave Subclave del atributo.
	 * @return Verdadero si la clave del atributo existe en el contexto
	 */
	public boolean contains(final String clave, final String subclave) {
		// An IllegalArgumentException means the key is not this context's own. The first
		// sub-context that answers without throwing decides, even when it answers false.
		try {
			return super.contains(clave, subclave);
		} catch (IllegalArgumentException illarg) {
		}
		if (((Boolean) recorrerContextos(new ContextoBlock() {
			 
			public Object execDynaBean(DynaBean dynaBean, String clave, String subclave, int posicion, Object valor) {
				return Boolean.valueOf(dynaBean.contains(clave, subclave));
			}
		}, clave, subclave, -1, null)).equals(Boolean.TRUE)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Devuelve el valor del atributo de la clave pedida.
	 * 
	 * @param clave Clave del atributo.
	 * @return valor del atributo de la clave pedida.
	 * @exception IllegalArgumentException - if no hay ningua propiedad la clave especificada.
	 */
	public Object get(final String clave) {
		// Sub-contexts are tried in list order, first to last, which is the opposite of
		// getContextoSesion(String). If none has the key, IllegalArgumentException is thrown.
		try {
			return super.get(clave);
		} catch (IllegalArgumentException illarg) {
			// Se recorren todos los contextos de esta lista 
			return recorrerContextos(new ContextoBlock() {
				 
				public Object execDynaBean(DynaBean dynaBean, String nombreAtributo, String tipoSubclave, int indice, Object valor) {
					return dynaBean.get(nombreAtributo);
				}
			}, clave, null, -1, null);
		}
	}
	/**
	 * Devuelve el valor del atributo en el caso de que sea indexado.
	 * 
	 * @param clave Clave del atributo.
	 * @param subclave Subclave del atributo.
	 * @return Valor del atributo en el caso de que sea indexado.
	 * @exception IllegalArgumentException if no hay ningua propiedad la clave especificada.
	 */
	public Object get(final String clave, final int subclave) {
		try {
			return super.get(clave, subclave);
		} catch (IllegalArgumentException illarg) {
			// Se recorren todos los contextos de esta lista
			return recorrerContextos(new ContextoBlock() {
				 
				public Object execDynaBean(DynaBean dynaBean, String nombreAtributo, String informacionSeguridad, int subclave, Object valor) {
					return dynaBean.get(nombreAtributo, subclave);
				}
			}, clave, null, subclave, null);
		}
	}
	
	/**
	 * Devuelve el valor del atributo en el caso de que sea mapped.
	 *
	 * @param clave Clave del atributo.
	 * @param subclave Subclave del atributo.
	 * @return (Object) Valor del atributo en el caso de que sea mapped.
	 * @exception IllegalArgumentException - if no hay ninguna propiedad con clave especificada.
	 */
	public Object get(final String clave, final String subclave) {
		try {
			return super.get(clave, subclave);
		} catch (IllegalArgumentException illarg) {
			// Se recorren todos los contextos de esta lista
			return recorrerContextos(new ContextoBlock() {
				 
				public Object execDynaBean(DynaBean dynaBean, String nombreAtributo, String tipoSubclave, int subclave, Object valor) {
					return dynaBean.get(nombreAtributo, tipoSubclave);
				}
			}, clave, subclave, -1, null);
		}
	}
	/**
	 * Elimina el atributo con identificador clave si existe en el contexto actual.
	 * 
	 * @param clave Clave del atributo.
	 * @param subclave Subclave del atributo.
	 */
	public void remove(final String clave, final String subclave) {
		// Only one context loses the attribute: this one if it has it, otherwise the first
		// sub-context that accepts the removal.
		try {
			super.remove(clave, subclave);
			return;
		} catch (IllegalArgumentException illarg) {
		}
		recorrerContextos(new ContextoBlock() {
			 
			public Object execDynaBean(DynaBean dynaBean, String nombreAtributo, String tipoSubclave, int subclave, Object valor) {
				dynaBean.remove(nombreAtributo, tipoSubclave);
				// The empty string only marks success. The return value is ignored.
				return "";
			}
		}, clave, subclave, -1, null);
	}
	/**
	 * Establece el valor con identificador clave por valor.
	 * 
	 * @param clave Clave del atributo.
	 * @param valor Valor del atributo.
	 * @exception IllegalArgumentException - Error de argumento
	 */
	public void set(final String clave, Object valor) {
		// Only an IllegalArgumentException from this context's own set passes the value on to
		// sub-contexts. Any other exception propagates.
		try {
			super.set(clave, valor);
		} catch (IllegalArgumentException illarg) {
			// Se recorren todos los contextos de esta lista
			recorrerContextos(new ContextoBlock() {
				 
				public Object execDynaBean(DynaBean dynaBean, String nombreAtributo, String tipoSubclave, int subclave, Object valor) {
					dynaBean.set(nombreAtributo, valor);
					return "";
				}
			}, clave, null, -1, valor);
		}
	}
	/**
	 * Establece el valor indexado con identificador clave por valor.
	 * 
	 * @param clave Clave del atributo.
	 * @param subclave Subclave del atributo.
	 * @param valor Valor del atributo.
	 * @exception IllegalArgumentException - Error de argumento
	 */
	public void set(final String clave, final int subclave, Object valor) {
		try {
			super.set(clave, subclave, valor);
		} catch (IllegalArgumentException illarg) {
			// Se recorren todos los contextos de esta lista
			recorrerContextos(new ContextoBlock() {
				 
				public Object execDynaBean(DynaBean dynaBean, String nombreAtributo, String tipoSubclave, int subclave, Object valor) {
					dynaBean.set(nombreAtributo, subclave, valor);
					return "";
				}
			}, clave, null, subclave, valor);
		}
	}
	/**
	 * Establece el valor mapped con identificador clave por valor.
	 * 
	 * @param clave Clave del atributo.
	 * @param subclave Subclave del atributo.
	 * @param valor Valor del atributo.
	 * @exception IllegalArgumentException - Error de argumento
	 */
	public void set(final String clave, final String subclave, Object valor) {
		try {
			super.set(clave, subclave, valor);
		} catch (IllegalArgumentException illarg) {
			// Se recorren todos los contextos de esta lista
			recorrerContextos(new ContextoBlock() {
				 
				public Object execDynaBean(DynaBean dynaBean, String nombreAtributo, String tipoSubclave, int subclave, Object valor) {
					dynaBean.set(nombreAtributo, tipoSubclave, valor);
					return "";
				}
			}, clave, subclave, -1, valor);
		}
	}
	/**
	 * Compara el Q70ContextoOperacion con el contexto que se le indica, comprobando todos sus atributos y valores.
	 * 
	 * @param obj Contexto con el que comparar.
	 * @return Verdadero si son iguales.
	 */
	public boolean equals(Object obj) {
		// obj must implement Q70ContextoJerarquicoEJIE once the superclass comparison passes. A
		// null list equals an empty one.
		if (!super.equals(obj)) {
			return false;
		}
		if (this.contextoSesion == null) {
			if (((Q70ContextoJerarquicoEJIE) obj).getContextoLista() != null && ((Q70ContextoJerarquicoEJIE) obj).getContextoLista().size() != 0) {
				return false;
			}
			return true;
		}
		List otros = ((Q70ContextoJerarquicoEJIE) obj).getContextoLista();
		if (otros == null || otros.size() != contextoSesion.size()) {
			return false;
		}
		int posicion = 0;
		// Sub-contexts are compared by position, so the same contexts in a different order are
		// unequal.
		for (Iterator it = contextoSesion.iterator(); it.hasNext(); posicion++) {
			if (!it.next().equals(((Q70ContextoJerarquicoEJIE) obj).getContextoSesion(posicion))) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Devuelve los atributos dinamicos del contexto actual en formato XML.
	 */
	public String toString() {
		// Sub-contexts are listed only by id, not by content, so the output does not nest their
		// attributes.
		StringBuffer xml = new StringBuffer(100);
		xml.append("<contexto>");
		xml.append("\n");
		xml = toStringValoresClase(xml);
		xml.append("\n");
		xml = toStringListaAtributos(xml, super.getDynaClass());
		xml.append("\n");
		if (contextoSesion != null) {
			xml.append("<listaContextos>");
			xml.append("\n");
			int tamano = contextoSesion.size();
			for (int i = 0; i < tamano; i++) {
				Q70ContextoJerarquicoEJIE contextoJerarquico = (Q70ContextoJerarquicoEJIE) contextoSesion.get(i);
				xml.append("<idContexto>");
				xml.append(contextoJerarquico.getIdContexto());
				xml.append("</idContexto>");
				xml.append("\n");
			}
			xml.append("</listaContextos>");
			xml.append("\n");
		}
		xml.append("</contexto>");
		return xml.toString();
	}
	/**
	 * Ejecuta el bloque sobre cada contexto de la lista hasta que uno no lance IllegalArgumentException.
	 * @param contextoBlock
	 * @param clave Clave del atributo.
	 * @param subclave Subclave del atributo.
	 * @param posicion Posición en lista de los contextos.
	 * @param valor Valor del atributo.
	 * @return Valor del atributo si existe en el contexto buscado.
	 */
	private Object recorrerContextos(final ContextoBlock contextoBlock, String clave, String subclave, int posicion, Object valor) {
		// Needs contextoSesion to be non-null. The first result that is not an
		// IllegalArgumentException is returned, and other exceptions propagate. If every context
		// refuses, the message carries type, id and attribute name.
		for (Iterator it = contextoSesion.iterator(); it.hasNext();) {
			DynaBean dynaBean = (DynaBean) it.next();
			try {
				return contextoBlock.execDynaBean(dynaBean, clave, subclave, posicion, valor);
			} catch (IllegalArgumentException illarg) {
			}
		}
		throw new IllegalArgumentException("tipoContexto:'" + getTipoContexto() + "', idContexto:'" + getIdContexto() + "', nombreAtributo:'" + clave + "'");
	}
	/**
	 * Bloque que se ejecuta sobre cada contexto de la lista.
	 */
	private abstract class ContextoBlock {
		/**
		 * An implementation signals "not in this context, try the next" by throwing
		 * IllegalArgumentException. For contains it must return a Boolean.
		 */
		public abstract Object execDynaBean(final DynaBean dynaBean, final String nombreAtributo, final String tipoSubclave, final int subclave, final Object valor);
	}
	
	/**
	 * Salvar el objeto de tipo ContextoOperacionDynaClass y el objeto ContextoOperacion en el flujo de salida.
	 * 
	 * @param stream ObjectOutput con el flujo de salida de datos.
	 */
	public void writeExternal(ObjectOutput stream) throws IOException {
		// The count is written before the elements. A null list is written as 0, so it is read
		// back as an empty list, not null.
		super.writeExternal(stream);
		// Ahora se escriben los elementos de la lista
		if (contextoSesion == null) {
			stream.writeInt(0);
			return;
		}
		stream.writeInt(contextoSesion.size());
		for (Iterator it = contextoSesion.iterator(); it.hasNext();) {
			stream.writeObject(it.next());
		}
	}
	
	/**
	 * Recupera el objeto de tipo ContextoOperacionDynaClass.
	 * Pudiendo ser un contexto global o la lista de contextos.
	 * 
	 * @param stream ObjectInput con el flujo de entrada de datos.
	 */
	public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
		super.readExternal(stream);
		// Elements are appended to the list created by the field initializer on the required
		// no-argument construction. The count must match what writeExternal wrote.
		int cuantosNodos = stream.readInt();
		for (int i = 0; i < cuantosNodos; i++) {
			Object objeto = stream.readObject();
			// Los contextos globales se sustituyen por los mantenidos en memoria
			if (objeto instanceof Q70ContextoGlobal) {
				// A global context is replaced by the in-memory instance with the same type and
				// id, so the deserialized copy is not kept.
				objeto = (Q70ContextoGlobal) Q70ContextosEnMemoriaManejador.getContexto(((Q70ContextoGlobal) objeto).getTipoContexto(), ((Q70ContextoGlobal) objeto).getIdContexto());
			}
			if (objeto instanceof Q70ContextoSesionUsuario) {
				// Se recupera el contexto de sesion y se decrementa su contador de sesiones
				try {
					// Only SESIONUSUARIO and GRUPOAPLICACIONES are replaced by the singleton's
					// instance and have their counter decremented once. Other types are kept as
					// read.
					if (((Q70ContextoSesionUsuario) objeto).getTipoContexto().equals("SESIONUSUARIO")) {
						objeto = Q70SesionDatos.getSingleton().crearContextoSesionUsuario(((Q70ContextoSesionUsuario) objeto).getIdContexto(), null);
						((Q70ContextoSesionUsuario) objeto).decrementarContadorSesiones();
					} else if (((Q70ContextoSesionUsuario) objeto).getTipoContexto().equals("GRUPOAPLICACIONES")) {
						objeto = Q70SesionDatos.getSingleton().crearContextoGrupoAplicacion(((Q70ContextoSesionUsuario) objeto).getIdContexto(), null);
						((Q70ContextoSesionUsuario) objeto).decrementarContadorSesiones();
					}
				} catch (Q70PersistenciaMalInicializadaException crex) {
					// Only the message is carried over, not the exception as cause.
					throw new IOException(crex.getMessage());
				}
			}
			// The ancestor chain is rebuilt once, after all elements are loaded, not per element.
			contextoSesion.add(objeto);
		}
		// una vez se han cargado todos los objetos se crean las clases
		List contextoClassAncestors = getContextoClassAncestors();
		((Q70ContextoEJIEDynaClass) this.getDynaClass()).setContextoAntecesoresClass(contextoClassAncestors);
	}
}
