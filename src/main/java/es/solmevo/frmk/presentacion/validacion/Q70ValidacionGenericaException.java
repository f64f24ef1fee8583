/*
 * Validation exception that tags every instance with one fixed component name and hands class,
 * method, message and cause to Q70FrameworkException.
 */
package es.solmevo.frmk.presentacion.validacion;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Excepción propia de las validaciones genéricas, extensión de
 * <code>es.solmevo.frmk.control.excepciones.Q70FrameworkException</code>.
 */
public class Q70ValidacionGenericaException extends Q70FrameworkException
{
    private static final String COMPONENTE = "VALIDACIONES_GEN";

    public Q70ValidacionGenericaException(String clase, String metodo, String mensaje, Throwable excepcionOrigen)
    {
        // Only the component is fixed here; all other data goes to the parent unchanged.
        super(COMPONENTE, clase, metodo, mensaje, excepcionOrigen);
    }
}
