package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Excepcion al crear el usuario por no tener autorizacion.
 * 
 */
public class Q70AuthorizationException extends Q70FrameworkException {

	/**
	 * Constructor de la clase, asigna a la clase de Q70FrameworkException el
	 * identificador de seguridad: <code>seguridad</code>.
	 * 
	 * @param clase
	 *          Clase donde se ha producido la excepcion.
	 * @param metodo
	 *          Metodo donde se ha producido la excepcion.
	 * @param cadena
	 *          Cadena que se pasa al cliente a traves de la traza.
	 * @param causa
	 *          Excepcion Throwable.
	 */
	public Q70AuthorizationException(String clase, String metodo,
	    String cadena, Throwable causa) {
		// The component id "seguridad" matches Q70Constantes.ID_COMPONENTE.
		super("seguridad", clase, metodo, cadena, causa);
	}

	/**
	 * Stays null unless a caller sets it; the constructor never assigns it.
	 */
	private String retPath = null;

	public String getRetPath() {
		return retPath;
	}

	public void setRetPath(String retPath) {
		this.retPath = retPath;
	}

}
