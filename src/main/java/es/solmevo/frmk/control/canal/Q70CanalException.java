package es.solmevo.frmk.control.canal;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Excepción por defecto del <b>Gestor de Canal</b>. 
 */
public class Q70CanalException extends Q70FrameworkException {

	/**
	 * Identificador del componente <b>Gestor de Canal</b>.
	 */
	private static final String COMPONENTE = "GESTOR_CANAL";

	/**
	 * Contructor de la clase.
	 * @param clase Nombre de la clase.
	 * @param metodo Nombre del método.
	 * @param mensaje Mensaje de la excepción.
	 * @param causa Causa original del error (en caso de que la haya).
	 */
	public Q70CanalException(String clase, String metodo, String mensaje, Throwable causa){
		// The component id is always GESTOR_CANAL. The cause may be null when there is no
		// underlying error.
		super(COMPONENTE, clase, metodo, mensaje, causa);
	}

}
