/*
 * Runtime exception that records the component, class and method where an error arose, plus a
 * wrapped throwable. The wrapped throwable is kept in its own field rather than passed to the
 * superclass, so getCause stays null. The two printStackTrace overrides print the wrapped
 * throwable themselves.
 */
package es.solmevo.frmk.presentacion.sesiondatos.utilidades;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * RuntimeException personalizada.
 */

public class Q70ContextoEJIERuntimeException extends RuntimeException {

    private String componente = null;

    private String clase = null;

    private String metodo = null;

    /**
     * Held apart from the standard cause, so only the overrides below print it.
     */
    private Throwable throwable = null;

    public Q70ContextoEJIERuntimeException(String comp, String clase, String metodo, String mensaje, Throwable excep) {
        super(mensaje);
        setComponente(comp);
        setClase(clase);
        setMetodo(metodo);
        setThrowable(excep);
    }

    public String getClase() {
        return clase;
    }

    public String getComponente() {
        return componente;
    }

    public String getMetodo() {
        return metodo;
    }

    public void setClase(String string) {
        clase = string;
    }

    public void setComponente(String string) {
        componente = string;
    }

    public void setMetodo(String string) {
        metodo = string;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    /**
     * @see java.lang.Throwable#printStackTrace()
     */
    public void printStackTrace() {
        // Se imprime la traza de la excepción contenedora
        if (null != throwable)
            throwable.printStackTrace();
        // Y la traza de ésta
        super.printStackTrace();
    }

    /**
     * Writes a labelled header with message, component, class and method, then the wrapped
     * throwable's trace captured through a StringWriter. This exception's own stack frames are not
     * written to the writer.
     */
    public void printStackTrace(PrintWriter printW) {
        printW.println("Excepcion:  " + this.getClass().toString());
        printW.println("Q70Mensaje:    " + this.getMessage());
        printW.println("Componente: " + componente);
        printW.println("Clase:      " + clase);
        printW.println("M\u00e9todo:     " + metodo);
        printW.println("******************************");
        // Se imprime la traza de la excepción contenedora
        if (null != throwable) {
            StringWriter strW = new StringWriter();
            PrintWriter printWThrowable = new PrintWriter(strW);
            throwable.printStackTrace(printWThrowable);
            printW.println(strW.toString());
        }
    }
}
