/*
 * Exception for the remote validator component: the constructor passes a fixed component name,
 * plus the class, method, message and cause, to the framework exception base.
 */
package es.solmevo.frmk.listeners.validadorremoto;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

public class Q70ValidadorRemotoException extends Q70FrameworkException
{	
    private static final String COMPONENTE = "VALIDADOR_REMOTO";
	
    public Q70ValidadorRemotoException(String clase, String metodo, String mensaje, Throwable excepcionOrigen)
    {
        super(COMPONENTE,clase, metodo, mensaje,excepcionOrigen);
    }
    
}
