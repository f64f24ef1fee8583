package es.solmevo.frmk.infraestructura.traza;

/**
 * Thrown by the condition evaluator. Q70Traza catches it during evaluation, logs it and treats the
 * condition as not met.
 */
public class Q70ExcepcionEvaluadorCondicion extends Exception{
    /**
     * Constructor de la excepcion
     * @param mensaje Mensaje de error
     */
    public Q70ExcepcionEvaluadorCondicion(String mensaje){
        super(mensaje);
    }
}
