/*
 * Framework exception tagged with the OPERACION_INTERNA component. It wraps the causing throwable
 * together with the class name, method name and description supplied by the thrower.
 */
package es.solmevo.frmk.negocio.operacioninterna;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

public class Q70OperacionInternaException extends Q70FrameworkException {
	
	private static final String COMPONENTE = "OPERACION_INTERNA";
	
	public Q70OperacionInternaException(String className, String methodName,
			String errorInfo, Throwable excepcionPadre) {
		
		super(COMPONENTE, className, methodName, errorInfo, excepcionPadre);
	}
	

}
