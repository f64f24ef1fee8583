package es.solmevo.frmk.listeners.listasenlazadas;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Excepcion generica para el componente de Listas Enlazadas.
 */
public class Q70ListasEnlazadasException extends Q70FrameworkException {

	/** Descripcion del componente para el registro en el log de trazas */
	private static final String COMPONENTE = "LISTAS_ENLAZADAS";
	
	/**
	 * Contructor con parametros
	 * 
	 * @param clase Clase que produjo la excepcion
	 * @param metodo Metodo que produjo la excepcion
	 * @param descripcion Descripcion homogenea, amigable y estructurada (separada para que sea facilmente parseable)
	 * @param causa Primer throwable que ha provocado la excepcion
	 */
	public Q70ListasEnlazadasException( String clase, String metodo, String descripcion, Throwable causa ) {
		// Every exception raised by this component carries the LISTAS_ENLAZADAS component name,
		// the same one the listener and the tag use in their traces.
		super( COMPONENTE, clase, metodo, descripcion, causa );
	}

}
