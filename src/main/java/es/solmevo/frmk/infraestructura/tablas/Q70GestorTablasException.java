package es.solmevo.frmk.infraestructura.tablas;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 *
 * <p>
 * Excepción propia del componente de <b>Tablas</b>, extensión de la clase <code>es.solmevo.frmk.control.excepciones.Q70FrameworkException</code>.
 * </p>
 */
public class Q70GestorTablasException extends Q70FrameworkException {

	/**
	 * Constructor básico de la clase, que recibe la localizaci&oacute;n del error, el tipo de
	 * la excepci&oacute;n y la causa.
	 *
	 * @param clase
	 *            clase en la cual se produce la excepci&oacute;n.
	 * @param metodo
	 *            m&eacute;todo en el cual se produce la excepci&oacute;n.
	 * @param tipoError
	 *            tipo de error lanzado al producirse la excepci&oacute;n.
	 * @param t
	 *            causa de la excepci&oacute;n.
	 */
	public Q70GestorTablasException(String clase, String metodo,
			String tipoError, Throwable t) {
		// Every exception of this component carries ID_COMPONENTE, the class and method where it
		// arose, and the original cause.
		super(Q70Constantes.ID_COMPONENTE, clase, metodo, tipoError, t);

	}
}
