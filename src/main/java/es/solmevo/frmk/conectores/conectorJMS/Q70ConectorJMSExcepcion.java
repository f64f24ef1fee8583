package es.solmevo.frmk.conectores.conectorJMS;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Excepcion para errores en el conector JMS.
 * <p>
 */
public class Q70ConectorJMSExcepcion extends Q70FrameworkException {

    /**
     * Constructor de la clase.
     * 
     * @param clase
     *            Nombre de la clase que ocurrio el error.
     * @param metodo
     *            Método especifico dentro de la clase.
     * @param mensaje
     *            Mensaje de la excepción.
     * @param anida
     *            Excepción anidada a esta.
     */
    public Q70ConectorJMSExcepcion(final String clase, final String metodo,
            final String mensaje, final Throwable anida) {
        // Every exception of this connector carries the fixed component tag, whatever class and
        // method are passed.
        super("Conector_JMS", clase, metodo, mensaje, anida);
    }
}
