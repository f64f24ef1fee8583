/*
 * Base class for remote-event listeners. onMessage reads the name of the publishing instance from
 * the GLOBAL_NOMBRE_INSTANCIA message property. It calls the subclass's executeEvent only when
 * that name is present and differs from this instance's own global property of the same name, so
 * an instance ignores messages it published itself.
 */
package es.solmevo.frmk.control.eventosremotos;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.listeners.base.Q70JMSListener;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

public abstract class Q70EscuchaEventos implements Q70JMSListener {

    public static Q70Traza traza = Q70Traza.getSingleton();
    private static final String ID_COMPONENTE = "GESTOREVENTOSREMOTOS";

    public void onMessage(ObjectMessage mensaje, String topic) {
	    if (traza.isTraceActive()) {
	        traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "EscuchaContextoGlobal --> onMessage");
	    }
	
	    String instanciaOrigen = null;
	
	    try {
	        // If the property cannot be read, the exception is recorded and instanciaOrigen stays
	        // null, so the message is skipped.
	        instanciaOrigen = mensaje.getStringProperty("GLOBAL_NOMBRE_INSTANCIA");
	    } catch (JMSException e) {
	        Q70GestorDeExcepciones.getSingleton().recogerThrowable(e);
	    }
	
	    // Solo se procesan los mensajes publicados por otras instancias
	    if (instanciaOrigen != null && !instanciaOrigen.equals(Q70GestorArranqueConfiguracion.getGlobalProperty("GLOBAL_NOMBRE_INSTANCIA"))) {
	        try {
	            executeEvent(mensaje, topic);
	        } catch (JMSException e) {
	            if (traza.isTraceActive()) {
	                traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "JMSException: " + e.toString());
	            }
	            // A JMSException from executeEvent is wrapped with the concrete subclass's name
	            // and recorded rather than rethrown, so onMessage does not propagate it.
	            Q70GestorEventosRemotosExcepcion e2 = new Q70GestorEventosRemotosExcepcion(getClass().getName(), "onMessage", "Error al procesar el mensaje", e);
	            Q70GestorDeExcepciones.getSingleton().recogerThrowable(e2);
	        }
	    }
    }
    
    public abstract void executeEvent(ObjectMessage message, String topic) throws JMSException; 
}
