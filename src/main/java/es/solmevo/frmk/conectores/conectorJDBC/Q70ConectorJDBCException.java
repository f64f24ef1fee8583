/*
 * Framework exception tagged with the CONECTORJDBC component, carrying the class, method, a free
 * description and the cause.
 */
package es.solmevo.frmk.conectores.conectorJDBC;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

public class Q70ConectorJDBCException extends Q70FrameworkException {


	private static final String COMPONENTE="CONECTORJDBC";

	public Q70ConectorJDBCException(String poClass, String poMethod,
			String descripcionLibre, Throwable poOriginalException) {
		super(COMPONENTE,poClass, poMethod, descripcionLibre, poOriginalException);
	}
}
