package es.solmevo.frmk.conectores.conectorJMS;

import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.utilidades.general.Q70Semaforo;
import es.solmevo.frmk.listeners.base.Q70JMSListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

/**
 * Clase encargada de realizar la notificación a aquellas aplicaciones que estén
 * suscritas en dichos topics. El servicio de notificación mantiene unos
 * receptores registrados. Para cada recepción de mensajes JMS, acude a la
 * notificación de mensajes JMS implementada por {@link Q70ComunicarListeners}.
 * <p>
 */
public class Q70ServicioEscuchaJMS extends TimerTask {

    /** Conexion con el servidor JMS. */
    private TopicConnection con = null;

    /** Sesion al servidor JMS. */
    private TopicSession topicSessionSuscripcion = null;

    /** Mensaje recibido de JMS. */
    private ObjectMessage message;

    /** Ubicación de la conexión al servidor JMS. */
    private String ubicacion = null;

    /** Tiempo de espera. */
    private long tiempoEspera;

    /** Componente de traza de {@link Q70Traza}. */
    private static Q70Traza traza = Q70Traza.getSingleton();

    /** Tabla de receptores por identificador JNDI. */
    private Hashtable nombreJNDIReceptores = new Hashtable();

    /** Tabla de receptores a los que hay que notificar. */
    private Hashtable receptores = new Hashtable();

    /** Tabla de suscriptores por asunto suscrito. */
    private Hashtable asuntosSuscritos = new Hashtable();

    /** Semaforo para sincronizar la creación del servicio. */
    private Q70Semaforo semaforo = null;

    /**
     * Constructor. Crea el servicio de coordinación utilizado por el publicador
     * y el suscriptor.
     * 
     * @param ubicacion
     *            Ubicación de la conexión al servidor JMS.
     */
    public Q70ServicioEscuchaJMS(final String ubicacion) {
        // Nothing is opened here; the connection and session are created on the first run on the
        // timer thread.
        this.ubicacion = ubicacion;

        semaforo = new Q70Semaforo();
    }

    /**
     * Inicialización. Crea la topicSessionSuscripcion para ese servicio.
     */
    protected void initializeService() {

        // Both paths release the semaphore exactly once, so a thread waiting in
        // initializeListenService never stays blocked.
        try {
            // Obtención de la connection, si no existe.
            con = Q70ConectorJMS.getSingleton().getConnection(ubicacion);

            // Obtención de nueva topicSessionSuscripcion para el suscriptor.
            topicSessionSuscripcion = Q70ConectorJMS.getSingleton().getSession(
                    ubicacion);

        } catch (Exception e) {
            // Se deshabilita el servicio.
            topicSessionSuscripcion = null;

            // Trazamos el mensaje.
            if (traza.isTraceActive()) {
                // On failure the session is cleared and the task is cancelled, so the timer never
                // runs it again.
                traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.ERROR,
                        "Error creando las conexiones de escucha de mensajes ");
            }

            // Libero siempre semáforo para el arranque
            semaforo.signalOn();

            // Propagamos el error al gestor global de excepciones.
            Q70GestorDeExcepciones.getSingleton().recogerThrowable(e);
            // Paramos el servicio.
            cancel();
            return;
        }
        if (traza.isTraceActive()) {
            traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG,
                    "Creadas las conexiones de escucha de mensajes ");
        }

        // Libero siempre semáforo para el arranque
        semaforo.signalOn();
    }

    /**
     * Devuelve el semaforo.
     * 
     * @return Semáforo.
     */
    protected Q70Semaforo getSemaphore() {
        return semaforo;
    }

    /**
     * Añade la suscripción del receptor al topic indicado. Si ya existe un
     * receptor de mensajes JMS para el topic indicado, agrega el receptor a la
     * lista de receptores.
     * 
     * @param nombreJNDI
     *            Identificador JNDI.
     * @param receptor
     *            Tipo de receptor JMS.
     * @throws Q70ConectorJMSExcepcion
     *             .
     */
    public synchronized void addSuscription(final String nombreJNDI,
            final Q70JMSListener receptor) throws Q70ConectorJMSExcepcion {
        // Synchronized with run(), so the tables don't change in the middle of a delivery pass.
        TopicSubscriber topicSubscriber = null;
        Topic topic = null;

        try {

            if (traza.isTraceActive()) {
                traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG,
                        "Servicio de Coordinacion --> addSuscription");
            }
            // A null receptor is rejected before any lookup or change.
            if (receptor == null) {
                throw new Q70ConectorJMSExcepcion(getClass().getName(),
                        "addSuscription",
                        "El receptor especificado es null", new Exception());
            }

            // Obtenemos el topic correspondiente.
            topic = Q70ConectorJMS.getSingleton().getTopic(nombreJNDI,
                    ubicacion);

            // Preguntamos si hay receptores para el topic.
            Vector vectorReceptores = null;
            // Receptors are keyed by topic name, which is what run() matches messages against. Two
            // JNDI names that resolve to the same topic share one vector.
            vectorReceptores = (Vector) receptores.get(topic.getTopicName());

            if (vectorReceptores == null) {
                vectorReceptores = new Vector();
            }

            // Comprobamos si el receptor ya existe, para no insertarlo.
            if (vectorReceptores.contains(receptor)) {
                // A receptor already present, compared with equals, leaves everything unchanged.
                return;
            }

            // Añadimos el receptor al modelo.
            vectorReceptores.add(receptor);

            // Lo situamos en la tabla de suscriptores.
            receptores.put(topic.getTopicName(), vectorReceptores);

            // Lo situamos en la tabla topic receptor-suscriptores.
            nombreJNDIReceptores.put(nombreJNDI, vectorReceptores);

            // Obtenemos el suscriptor correspondiente, si aún no existe.
            if (!asuntosSuscritos.containsKey(topic.getTopicName())) {
                // Needs the session created by the first run; initializeListenService waits for
                // it. An existing subscriber for the topic is reused.
                topicSubscriber = topicSessionSuscripcion
                        .createSubscriber(topic);

                // Añadimos el suscriptor a los asuntos suscritos.
                asuntosSuscritos.put(topic.getTopicName(), topicSubscriber);
            }

            if (traza.isTraceActive()) {
                traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG,
                        "Registrado " + receptor.getClass().getName()
                                + " como receptor de mensajes JMS");
            }
        } catch (Exception e) {
            throw new Q70ConectorJMSExcepcion(getClass().getName(),
                    "addSuscription", "Error añadiendo suscripcion", e);
        }
    }

    /**
     * Elimina el receptor del topic con identificador jndi indicado.
     * 
     * @param nombreJNDI
     *            Identificador JNDI.
     * @param receptor
     *            Tipo de receptor JMS.
     * @throws Q70ConectorJMSExcepcion
     *             .
     */
    public synchronized void removeSuscription(final String nombreJNDI,
            final Q70JMSListener receptor) throws Q70ConectorJMSExcepcion {
        // The subscriber stays open even if the vector ends up empty, so messages for that topic
        // are still read and delivered to no one.
        try {

            if (traza.isTraceActive()) {
                traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG,
                        "Servicio de Coordinacion --> removeSuscription");
            }

            // Obtenemos el topic correspondiente.
            Topic topic = Q70ConectorJMS.getSingleton().getTopic(nombreJNDI,
                    ubicacion);

            // Eliminamos el receptor del topic.
            ((Vector) receptores.get(topic.getTopicName())).remove(receptor);

            // Eliminamos el topic relacionado con el receptor.
            ((Vector) nombreJNDIReceptores.get(nombreJNDI)).remove(receptor);

            if (traza.isTraceActive()) {
                traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG,
                        "Eliminada suscripción al topic " + topic.getTopicName()
                                + "para receptor " + receptor);
            }
        } catch (Exception e) {
            throw new Q70ConectorJMSExcepcion(getClass().getName(),
                    "removeSuscription", "Error eliminando suscripción",
                    new Exception());
        }
    }

    /**
     * Elimina el receptor del topic con identificador JNDI indicado.
     * 
     * @param nombreJNDI
     *            Identificador JNDI.
     * @throws Q70ConectorJMSExcepcion
     *             .
     */
    public synchronized void removeSuscription(final String nombreJNDI)
            throws Q70ConectorJMSExcepcion {
        // Removes every receptor of the topic, including those added under another JNDI name for
        // the same topic, and closes its subscriber.
        Topic topic = null;

        try {
            if (traza.isTraceActive()) {
                traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG,
                        "Servicio de Coordinacion --> removeSuscription");
            }

            // Obtenemos el topic correspondiente.
            topic = Q70ConectorJMS.getSingleton().getTopic(nombreJNDI,
                    ubicacion);

            // Eliminamos los receptores del topic.
            receptores.remove(topic.getTopicName());

            // Eliminamos el topic de los receptores.
            nombreJNDIReceptores.remove(nombreJNDI);

            // Eliminamos el asunto.
            ((TopicSubscriber) asuntosSuscritos.remove(topic.getTopicName())).close();


            if (traza.isTraceActive()) {
                traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG,
                        "Eliminada suscripción al topic " + topic.getTopicName());
            }
        } catch (Exception e) {
            throw new Q70ConectorJMSExcepcion(getClass().getName(),
                    "removeSuscription", "Error eliminando suscripción",
                    new Exception());
        }
    }

    /**
     * Devuelve los receptores de mensajes JMS registrados en el servicio de
     * escucha.
     * 
     * @return receptores HashTable de receptores.
     * @throws Q70ConectorJMSExcepcion
     *             .
     */
    public Hashtable getListenersJMS() throws Q70ConectorJMSExcepcion {
        // Returns the internal table keyed by JNDI name, not a copy.
        return this.nombreJNDIReceptores;
    }

    /**
     * Cierra la/s conexión/es JMS creada/s para el servicio de escucha.
     * 
     * @throws Q70ConectorJMSExcepcion
     *             .
     */
    public void close() throws Q70ConectorJMSExcepcion {
        // The session is closed before the shared connection; if the session close fails, the
        // connection is left open.
        try {
            // Cerramos las conexiones
            topicSessionSuscripcion.close();
            Q70ConectorJMS.getSingleton().closeConnection(ubicacion);

        } catch (Exception e) {

            if (traza.isTraceActive()) {
                traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.ERROR,
                        "Error cerando conexiones JMS "
                                + "del servicio de escucha JMS ");
            }
            throw new Q70ConectorJMSExcepcion(getClass().getName(), "close",
                    "Error cerrando servicio JMS ", e);
        }
        if (traza.isTraceActive()) {
            traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG,
                    "Cerradas las conexiones de escucha de mensajes JMS");
        }
    }

    /**
     * Ejecución del servicio de escucha JMS. Cualquier mensaje que se reciba se
     * notifica a los listeners suscritos a los topics en los cuales se
     * publicaron los mensajes.
     */
    public synchronized void run() {
        // Synchronized, so subscription changes wait until a full pass ends. The first run opens
        // the connection and session.
        String asunto = "";

        if (con == null) {
            initializeService();
        }

        // Para cada suscripción leemos los mensajes y notificamos si existe
        // alguien registrado.
        if (asuntosSuscritos.size() > 0) {
            Enumeration enumeration = asuntosSuscritos.keys();

            while (enumeration.hasMoreElements()) {
                try {
                    asunto = (String) enumeration.nextElement();

                    // receiveNoWait drains every pending message of the topic without blocking,
                    // and null ends the loop. A non-ObjectMessage fails the cast and ends this
                    // topic for the pass.
                    while ((message = (ObjectMessage) ((TopicSubscriber) asuntosSuscritos
                            .get(asunto)).receiveNoWait()) != null) {

                        // Notificamos el mensaje a todos los receptores.
                        new Q70ComunicarListeners(asunto, message, receptores)
                                .run();
                        // Delivery runs on the timer thread itself, so a slow listener delays
                        // later messages and the next run.
                        if (traza.isTraceActive()) {
                            traza.trace(Q70Constantes.ID_COMPONENTE,
                                    Q70TraceLevel.DEBUG,
                                    "Comunicado mensaje JMS del asunto "
                                            + asunto);
                        }

                        // Damos un yield, para que cualquier thread priorizado
                        // de forma lower, se ejecute.
                        Thread.yield();
                    }
                } catch (Exception e) {
                    if (traza.isTraceActive()) {
                        traza.trace(Q70Constantes.ID_COMPONENTE,
                                Q70TraceLevel.ERROR,
                                "Error en el thread de escucha JMS ");
                    }
                    // An error on one topic is reported and the loop continues with the remaining
                    // topics.
                    Q70GestorDeExcepciones.getSingleton().recogerThrowable(e);
                }
            }
        }
    }
}
