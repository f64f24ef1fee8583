package es.solmevo.frmk.listeners.base;

import javax.jms.ObjectMessage;

/**
 * <p>Interfaz para generalizar los interceptor de Beans Message Driven.</p>
 * 
 */
public interface Q70JMSListener {

	/* ---------------------------------------------------------------------- */
    /* Métodos públicos de la clase                                           */
    /* ---------------------------------------------------------------------- */
	
	/**
	 * <p>Método para interceptar una operación con el uso de un Objeto de notificación asíncrona.
	 * Forzosamente tiene que ser una instancia de {@link ObjectMessage}.</p>
	 * 
	 * @param msg Objeto de notificación asíncrona.
	 * @param traceContext Contexto de traza.
	 */
	public void onMessage(ObjectMessage msg, String traceContext);

}
