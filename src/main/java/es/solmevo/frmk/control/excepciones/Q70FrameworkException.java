package es.solmevo.frmk.control.excepciones;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Excepción gestionada por el Gestor de Excepciones que se ha de usar como contenedora de una Throwable
 * original. La excepción contenida se almacena en atributo throwable.
 */
public class Q70FrameworkException extends Exception{
	
	private String componente=null;
	private String clase=null;
	private String metodo=null;
	/**
	 * The wrapped throwable lives in its own field and is not passed to super. getCause()
	 * therefore stays null, and the chain is walked only through getThrowable().
	 */
	private Throwable throwable=null;
	
	
	/**
	 * Creador un objeto <code>Q70FrameworkException</code> indicando el componente al que pertenecen el objeto y el método
	 * que originan la excepción, así como el mensaje asociado a la misma y la excepción contenida.
	 * 
	 * @param c Componente
	 * @param clase Clase
	 * @param m Método
	 * @param s Mensaje o descripción del error
	 * @param throwable Throwable contenida
	 */
	public Q70FrameworkException(String c,String clase,String m,String s,Throwable throwable) {

		// Only the message goes to Exception; component, class and method live in the fields
		// below.
		super(s);
		setComponente(c);
		setClase(clase);
		setMetodo(m);
		setThrowable(throwable);
	}
	
	public String getClase() {
		return clase;
	}
	
	public String getComponente() {
		return componente;
	}
	
	public String getMetodo () {
		return metodo;
	}

	/**
	 * Entregar el nombre de la clase originaria de la excepción
	 * @param claseOriginaria
	 */
	public void setClase(String claseOriginaria) {
		this.clase = claseOriginaria;
	}
	
	/**
	 * Entregar el nombre del componente.
	 * @param componente
	 */
	public void setComponente(String componente) {
		this.componente = componente;
	}
	
	/**
	 * Entregar el nombre del método originario de la excepción
	 * @param metodoOriginario
	 */
	public void setMetodo(String metodoOriginario) {
		this.metodo = metodoOriginario;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	/**
	 * Entregar la Throwable capturada que causó la excepción
	 * @param exOriginal
	 */
	public void setThrowable(Throwable exOriginal) {
		this.throwable = exOriginal;
	}

	/**
	 * Writes the wrapped trace first and then this exception's own trace, both to standard error.
	 */
	public void printStackTrace(){
		if(null!=throwable)
			throwable.printStackTrace();
		super.printStackTrace();
	}
	
	/**
	 * Unlike printStackTrace(), this overload prints the header fields and the wrapped trace but
	 * not this exception's own frames.
	 */
	public void printStackTrace(PrintWriter writer){
		writer.println("Excepcion:  "+getClass().toString());
		writer.println("Q70Mensaje:    "+getMessage());
		writer.println("Componente: "+componente);
		writer.println("Clase:      "+clase);
		writer.println("Método:     "+metodo);
		writer.println("******************************");
		if(null!=throwable){
			// The wrapped trace is collected into a string so that it reaches the writer in a
			// single println.
			StringWriter trazaWriter=new StringWriter();
			PrintWriter trazaPrint=new PrintWriter(trazaWriter);
			throwable.printStackTrace(trazaPrint);
			writer.println(trazaWriter.toString());
		}
	}
	
}
