package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70ManejadorPersistenciaContextoEJIE;

import java.util.List;
import java.util.Set;

/**
 * Gestiona los atributos dinámicos.
 * Esta clase no debe ser utilizada, se utiliza para la implementación del framework.
 *
 */
public interface Q70ContextoJerarquicoEJIE extends Q70ContextoEJIE {
	/**
	 * Referencio la lista de los contextos que cuelgan del contexto actual.
	 *
	 * @param contexto
	 *            Referencia a la lista de contextos.
	 */
	public void setContextoLista(final List contexto);
	
	/**
	 * Devuelve la referencia a los contextos que cuelgan de éste
	 * 
	 * @return Referencia a la lista de contextos.
	 */
	public List getContextoLista();
	/**
	 * Devuelve el contexto de la lista de la posición pedida.
	 * 
	 * @param posicion Posición de lista de contextos.
	 * @return Contexto de la posición pedida.
	 */
	public Q70ContextoJerarquicoEJIE getContextoSesion(final int posicion);
	/**
	 * Devolver un contexto de la lista de identificador pedido
	 * 
	 * @param id Tipo del contexto pedido.
	 * @return Contexto cuyo identificador coincide.
	 */
	public Q70ContextoJerarquicoEJIE getContextoSesion(final String id);
	/**
	 * Eliminar el contexto pasado como parámetro
	 * 
	 * @param contexto Contexto a eliminar.
	 * 
	 */
	public void removeContextoSesion(final Q70ContextoJerarquicoEJIE contexto);
	/**
	 * Valorar el contexto pasado como parámetro si no existe en la lista actual.
	 * 
	 * @param contexto Nuevo contexto.
	 */
	public void addContextoSesion(final Q70ContextoJerarquicoEJIE contexto);
	/**
	 * Se retorna el tipo de asociado al contexto.
	 * 
	 * @return Tipo del contexto.
	 */
	public String getTipoContexto();
	/**
	 * Añadir un observador para que escuche los cambios.
	 * 
	 * @param observador Nuevo observador.
	 */
	public void addContextoListener(final Q70ContextoEJIEObservador observador);
	/**
	 * Eliminar un observador del contexto.
	 * 
	 * @param observador Observador del contexto.
	 */
	public void removeContextoListener(final Q70ContextoEJIEObservador observador);
	/**
	 * Se devuelve el objeto que sincroniza con la base de datos.
	 * 
	 * Es el objeto que responde a la interface Q70ManejadorPersistenciaContextoEJIE
	 */
	public Q70ManejadorPersistenciaContextoEJIE getManejadorPersistencia();
	/**
	 * Cuando se modifica el valor del atributo del contexto, no se maneja el observador.
	 * 
	 * @param nombreAtributo Nombre del atributo.
	 * @param valor Valor del atributo.
	 * @param tipoSubclave Tipo de la subclave.
	 */
	public void setSinNotificacion(String nombreAtributo, Object valor, List tipoSubclave);
	/**
	 * Se devuelve la lista de los atributos que fueron modificados.
	 * 
	 * @return Lista de los atributos modificados.
	 */
	public Set getListaModificados();
	/**
	 * Si el contexto es del tipo mantenible.
	 * 
	 * @return Verdadero si es mantenible.
	 */
	public boolean isMantenible();
}
