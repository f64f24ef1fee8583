/*
 * Exception for presentation operations that passes code, user and technical messages and cause to
 * Q70FrameworkException, always tagged with the component name "OPERACION_PRESENTACION".
 */
package es.solmevo.frmk.presentacion.operacion;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

public class Q70OperacionDePresentacionException extends Q70FrameworkException {
	private static final String COMPONENTE = "OPERACION_PRESENTACION";

	public Q70OperacionDePresentacionException(String codigo, String mensaje_usuario, String mensaje_tecnico, Throwable causa) {
		super(COMPONENTE, codigo, mensaje_usuario, mensaje_tecnico, causa);
	}
}
