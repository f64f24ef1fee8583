package es.solmevo.frmk.conectores.conectorJMS;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.logs.conectores.Q70LogConectores;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.io.Serializable;

import javax.jms.ObjectMessage;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

/**
 * Servicio de coordinación para la gestión de publicación.
 * <p>
 */
public abstract class Q70PublicarJMS {

    /** Componente de traza de {@link Q70Traza}. */
    private Q70Traza traza = Q70Traza.getSingleton();

    /** Componente de traza de {@link Q70LogConectores}. */
    private Q70LogConectores log = Q70LogConectores.getSingleton();

    /** Conexiones JMS usadas en el servicio. */
    private TopicConnection connection = null;

    /** Ubicación de la conexión JMS. */
    private String ubicacion = null;

    /**
     * Constructor para la creación del publicador JMS. Si no hay conexiones
     * abiertas, las abre.
     * 
     * @param ubicacion
     *            Ubicación de la conexión a utilizar.
     * @throws Q70ConectorJMSExcepcion
     *             Si hay algún error.
     */
    public Q70PublicarJMS(final String ubicacion) throws Q70ConectorJMSExcepcion {

        // Obtención de la connection.
        try {
            // Shares the connector's cached connection for this ubicacion; on failure the
            // exception propagates and no publisher is built.
            connection = Q70ConectorJMS.getSingleton().getConnection(ubicacion);
            this.ubicacion = ubicacion;
        } catch (Q70ConectorJMSExcepcion fe) {
            throw fe;
        }
    }

    /**
     * Publica el mensaje en el topic.
     * 
     * @param asunto
     *            Asunto del mensaje.
     * @param mensaje
     *            Mensaje.
     * @throws Q70ConectorJMSExcepcion
     *             Si hay algún error.
     */
    public synchronized void publishMessage(final String asunto,
            final Serializable mensaje) throws Q70ConectorJMSExcepcion {
        // DEFAULT_TIME_TO_LIVE is zero, so the message never expires.
        publishMessage(asunto, javax.jms.Message.DEFAULT_TIME_TO_LIVE, mensaje);
    }

    /**
     * Publica el mensaje en el topic.
     * 
     * @param asunto
     *            Asunto del mensaje.
     * @param tiempoVida
     *            Tiempo de vida del mensaje.
     * @param mensaje
     *            Objeto a publicar.
     * @throws Q70ConectorJMSExcepcion
     *             Si hay algún error.
     */
    public synchronized void publishMessage(final String asunto,
            final long tiempoVida, final Serializable mensaje)
            throws Q70ConectorJMSExcepcion {

        // Calls on one publisher are serialized. Each call opens and closes its own session and
        // publisher, and only the connection is shared.
        if (traza.isTraceActive()) {
            traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG,
                    "Servicio de Coordinacion --> publishMessage");
        }

        // Obtained outside the try, so a session failure propagates without the error trace and
        // with nothing to close.
        TopicSession session = Q70ConectorJMS.getSingleton()
                .getSession(ubicacion);
        TopicPublisher publisher = null;

        // Creación de un TopicPublisher para enviar el mensaje.
        try {

            // The topic is looked up by its JNDI name on every call.
            publisher = session.createPublisher(Q70ConectorJMS.getSingleton()
                    .getTopic(asunto, ubicacion));

            // Creación del mensaje.
            final ObjectMessage message = session.createObjectMessage();

            // Publicación del mensaje.
            // Establecemos el nombre del servidor.
            message.setStringProperty("GLOBAL_NOMBRE_INSTANCIA",
                    Q70GestorArranqueConfiguracion
                            .getGlobalProperty("GLOBAL_NOMBRE_INSTANCIA"));

            // Establecemos el mensaje.
            message.setObject(mensaje);

            // Persistent delivery with priority 4 out of the JMS range 0 to 9; tiempoVida is in
            // milliseconds, and zero means no expiry.
            publisher.publish(message, Q70Constantes.delivery,
                    Q70Constantes.priority, tiempoVida);

        } catch (Exception e) {
            if (traza.isTraceActive()) {
                traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.ERROR,
                        "Error publicando mensaje JMS " + mensaje.toString());
            }
            throw new Q70ConectorJMSExcepcion(getClass().getName(),
                    "publishMessage", "Error publicando mensaje JMS", e);
        } finally {
            // Cerramos el Publisher y la sesión.
            try {
                // The publisher is closed before its session. Close errors are ignored so they
                // don't replace the result of the publish.
                if (publisher != null) {
                    publisher.close();
                }
                if (session != null) {
                    session.close();
                }
            } catch (Exception e2) {}
        }
        // Reached only when the publish succeeded.
        if (traza.isTraceActive()) {
            traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG,
                    "Publicado mensaje JMS " + mensaje.getClass() + " en "
                            + asunto);
        }
        if (log.isEnabled()) {
            log.log(asunto, Q70Constantes.ID_COMPONENTE,
                    "Publicado mensaje " + mensaje.toString(), "", "OK", "");
        }
    }

    /**
     * Cierra la conexión JMS abierta.
     */
    public void closeJMSConection() {
        // Closes the connection shared through the connector, which also affects other publishers
        // and the listening service of the same ubicacion.
        Q70ConectorJMS.getSingleton().closeConnection(ubicacion);
    }
}
