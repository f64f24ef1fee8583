package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70ContextoEJIERuntimeException;

/**
 * Manejador de excepcion del contexto. Esta excepcion nos indica que no es posible consultar un valor del contexto en un
 * momento concreto porque no esta clara su aplicabilidad.
 * Esta clase no debe ser utilizada, se utiliza para la implementacion del framework.
 *
 */
public class Q70ContextoEJIENoConsultableException extends Q70ContextoEJIERuntimeException {
	 
	/**
	 * All five values pass unchanged to Q70ContextoEJIERuntimeException. Being unchecked, callers
	 * need not declare it.
	 */
	public Q70ContextoEJIENoConsultableException(String mensaje, String tipoContexto, String idExpediente, String nombreAtributo, Throwable causa) {
		super(mensaje, tipoContexto, idExpediente, nombreAtributo, causa);
	}
}
