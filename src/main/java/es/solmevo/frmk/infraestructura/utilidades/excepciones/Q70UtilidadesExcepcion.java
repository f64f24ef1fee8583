/*
 * Exception raised by the utility layer, carrying the utility category, class name, method name,
 * message and cause. The constructor passes all five to Q70FrameworkException and also keeps its
 * own copies, which the getters read and the setters replace.
 */
package es.solmevo.frmk.infraestructura.utilidades.excepciones;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Clase de excepciones de utilidades 
 * Extiende de Q70FrameworkException
 */
public class Q70UtilidadesExcepcion extends Q70FrameworkException {

    /**
     * These defaults are always overwritten by the constructor, so a null argument leaves its
     * field null rather than an empty string.
     */
    private String strUtilidad = "";
    private String strError = "";
    private Exception excExcepcion = null;
    private String strClase = "";
    private String strMetodo = "";

    public Q70UtilidadesExcepcion(String strUtilidad,
                               String strClase,
                               String strMetodo,
                               String strError,
                               Exception excExcepcion) {
        
        // The setters below change only this class's fields, never the values handed to the
        // superclass here.
        super(strUtilidad, strClase,strMetodo,strError, excExcepcion);
        
        this.setStrUtilidad(strUtilidad);
        this.setStrClass(strClase);
        this.setStrMetodo(strMetodo);
        this.setStrError(strError);
        this.setExcException(excExcepcion);
    }

    public String getStrClass() {
        return this.strClase;
    }

    public String getStrError() {
        return this.strError;
    }

    /**
     * Returns the stored cause, which is null when the exception came from the four-argument
     * createUtilityException, unless setExcException has replaced it.
     */
    public Exception getStrException() {
        return this.excExcepcion;
    }

    public String getStrMethod() {
        return this.strMetodo;
    }

    public String getStrUtility() {
        return this.strUtilidad;
    }

    public void setStrClass(String sClase) {
        this.strClase = sClase;
    }

    public void setStrError(String sError) {
        this.strError = sError;
    }

    public void setExcException(Exception eExcepcion) {
        this.excExcepcion = eExcepcion;
    }

    public void setStrMetodo(String sMetodo) {
        this.strMetodo = sMetodo;
    }

    public void setStrUtilidad(String sUtilidad) {
        this.strUtilidad = sUtilidad;
    }

}
