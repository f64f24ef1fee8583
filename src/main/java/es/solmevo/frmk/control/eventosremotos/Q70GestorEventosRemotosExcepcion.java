/*
 * Framework exception for the remote-events component, tagged with the component id
 * GESTOREVENTOSREMOTOS along with the given class, method, message and cause.
 */
package es.solmevo.frmk.control.eventosremotos;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

public class Q70GestorEventosRemotosExcepcion extends Q70FrameworkException {
    /**
     * Constructor Q70GestorEventosRemotosExcepcion.
     */
	public Q70GestorEventosRemotosExcepcion(String clase, String metodo,
			String mensaje, Throwable excepcion) {
		super("GESTOREVENTOSREMOTOS", clase, metodo, mensaje, excepcion);
	}

}
