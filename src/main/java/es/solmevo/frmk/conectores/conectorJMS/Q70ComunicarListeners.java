package es.solmevo.frmk.conectores.conectorJMS;

import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.listeners.base.Q70JMSListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.jms.ObjectMessage;

/**
 * Clase que implementa la comunicación a listeners JMS suscritos a los topics
 * de los mensajes recibidos.
 * <p>
 */
public class Q70ComunicarListeners implements Runnable {

    /** Topic donde fue publicado el mensaje recibido. */
    private String asunto = null;

    /** Mensaje recibido. */
    private ObjectMessage message = null;

    /** Receptores de mensajes JMS registrados en el servicio de notificación. */
    private Hashtable receptores = null;

    /**
     * Constructor para la clase encargada de hacer la comunicación a cada uno
     * de los listeners JMS suscritos a un topic.
     * 
     * @param asunto
     *            Topic donde fué publicado el mensaje.
     * @param message
     *            Mensaje recibido.
     * @param receptores
     *            Receptores del mensaje registrados en la notificación de
     *            mensajes JMS.
     */
    protected Q70ComunicarListeners(final String asunto,
            final ObjectMessage message, final Hashtable receptores) {
        // The table is kept as given, not copied, so run() sees the subscription table as it
        // stands when it executes.
        this.asunto = asunto;
        this.message = message;
        this.receptores = receptores;
    }

    /**
     * Método principal de la clase. Hace la comunicación a cada uno de los
     * listeners JMS suscritos a un topic.
     */
    public void run() {
        String identificador = "";

        // Obtenemos los subscriptores del asunto publicado.
        Enumeration enumeration = receptores.keys();

        // Keys are topic names, so only the entry equal to the topic of the message is notified; a
        // topic with no entry notifies no one.
        while (enumeration.hasMoreElements()) {
            identificador = (String) enumeration.nextElement();
            if (identificador.equals(this.asunto)) {
                // The vector is fetched from the table again on every pass, so the size and
                // elements reflect any removal made while delivering.
                for (int i = 0; i < ((Vector) receptores.get(identificador))
                        .size(); i++) {

                    // Notificamos a los receptores. En caso de no poder
                    // comunicarlos, notificamos un posible error.
                    try {
                        ((Q70JMSListener) ((Vector) receptores.get(identificador))
                                .get(i)).onMessage(message, this.asunto);
                    } catch (Throwable t) {
                        // Any Throwable from a listener, including Errors, goes to the exception
                        // manager and delivery continues with the next listener.
                        Q70GestorDeExcepciones.getSingleton().recogerThrowable(t);
                    }
                }
            }
        }
    }
}
