package es.solmevo.frmk.presentacion.sesiondatos;

/**
 * Muestra la interfaz que debe ser implementado para poder escuchar los cambios de un contexto.
 *
 */
public interface Q70ContextoEJIEObservador {
	/**
	 * Cuando el contexto es modificado, se envia un aviso, el contexto, el tipo, el identificador, el atributo y el valor.
	 * Esta clase no debe ser utilizada, se utiliza para la implementacion del framework.
	 * @param contexto contexto
	 * @param tipo Tipo del contexto
	 * @param id Identificador del contexto
	 * @param nombreAtributo nombre del atributo
	 * @param valor Valor nuevo del atributo
	 */
	public void update(Q70ContextoEJIE contexto, String tipo, String id, String nombreAtributo, Object valor);
}
