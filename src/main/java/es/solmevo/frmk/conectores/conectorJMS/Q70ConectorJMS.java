package es.solmevo.frmk.conectores.conectorJMS;

import es.solmevo.frmk.conectores.Q70ConectorBase;
import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;

/**
 * Conector genérico a recursos JMS. Contiene una factoría de conexiones a
 * servers JMS.
 * <p>
 */
public class Q70ConectorJMS extends Q70ConectorBase implements
        Q70ConectorJMSInterface {

    /** Instancia del conector JMS. */
    private static Q70ConectorJMS conectorJMS = null;

    /** Componente de traza de {@link Q70Traza}. */
    public static Q70Traza traza = Q70Traza.getSingleton();

    /** Conexiones activas de JMS. */
    private HashMap conexiones = new HashMap();

    /** Servicios de escucha de mensajes JMS. */
    private HashMap serviciosEscucha = new HashMap();

    /** Timers que ejecutan la escucha. */
    private HashMap timersEscucha = new HashMap();

    /** Destinations configurados. */
    private HashMap ubicaciones = new HashMap();

    /**
     * Constructor sin parámetros.
     */
    private Q70ConectorJMS() {}

    /**
     * Devuelve la instancia singleton del conector.
     * 
     * @return Devuelve el objeto singleton de la clase.
     */
    public static Q70ConectorJMS getSingleton() {
        // The instance is created on the first call and reused by publishers, subscribers and
        // listening services alike.
        if (conectorJMS == null) {
            conectorJMS = new Q70ConectorJMS();

        }
        return conectorJMS;
    }

    /**
     * Iterates over a copy of the keys because closeConnection removes entries from the same map,
     * which would break a live key set iterator.
     */
    public void beforeDestroy() {
        Iterator iter = null;
        // Cerramos conexiones JMS activas, configuradas o no
        for (iter = new ArrayList(conexiones.keySet()).iterator(); iter.hasNext();) {
            this.closeConnection((String) iter.next());
        }
    }

    /**
     * All open connections are closed first, so later getConnection calls open new ones with the
     * reloaded factory names.
     */
    public void reConfigure() {
        beforeDestroy();
        configure();
    }

    /**
     * Without a configuration file nothing changes; with one, both maps are replaced, not merged.
     */
    protected void configure() {
        if (fileNameConfiguracion != null) {
            Q70Configurador configurador = new Q70Configurador(
                    fileNameConfiguracion);
            configurador.lanzarConfigurador();
            this.contextos = configurador.getContextos();
            this.ubicaciones = configurador.getDestinations();
        }
    }

    /**
     * One connection is cached per ubicacion. User and password only matter when it is first
     * created; later calls return the cached one whatever credentials are passed.
     */
    public TopicConnection getConnection(String usuario, String password,
            String ubicacion) throws Q70ConectorJMSExcepcion {
        TopicConnectionFactory tcf = null;
        TopicConnection conexion = null;
        String topicFactory = null;

        if (traza.isTraceActive()) {
            traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG,
                    "ConectorJMS --> getConnection");
        }

        // Comprobamos si existe la conexión para usarla
        conexion = (TopicConnection) conexiones.get(ubicacion);
        if (conexion != null) {
            return conexion;
        }

        // Si no existe obtenemos el topicConnectionFactory
        try {
            // A ubicacion with no context of its own falls back to the default context.
            if (contextos.get(ubicacion) == null) {
                this.contexto = getContexto();
            } else {
                this.contexto = getContexto(ubicacion);
            }

            // Obtenemos el topicFactory
            try {
                // Without a configured factory name, the ubicacion itself is used as the JNDI name
                // of the TopicConnectionFactory.
                topicFactory = (String) ubicaciones.get(ubicacion);
            } catch (Throwable th) {}
            if (topicFactory == null) {
                topicFactory = ubicacion;
            }
            // The connection is started before it is stored, so every cached connection is already
            // started and subscribers created on it receive messages.
            tcf = (TopicConnectionFactory) contexto.lookup(topicFactory);

            // Creo la conexion con o sin usuario
            if (usuario != null && password != null) {
                // Credentials are used only when both are non-null; one null value means a
                // connection without credentials.
                conexion = tcf.createTopicConnection(usuario, password);
            } else {
                conexion = tcf.createTopicConnection();
            }

            // Inicio la conexion JMS
            conexion.start();

            // Almaceno y devuelvo la conexion
            conexiones.put(ubicacion, conexion);
            return conexion;
        } catch (Exception e) {
            // Lookup, cast and creation failures are all wrapped here. Nothing is stored, so the
            // next call tries again.
            throw new Q70ConectorJMSExcepcion(getClass().getName(),
                    " getConnection", "Error conexion JMS", e);
        }
    }

    public TopicConnection getConnection(String ubicacion)
            throws Q70ConectorJMSExcepcion {
        return this.getConnection(null, null, ubicacion);
    }

    /**
     * getConnection must have run first for the same ubicacion; otherwise the null lookup fails
     * and is reported as this exception.
     */
    public TopicSession getSession(String ubicacion)
            throws Q70ConectorJMSExcepcion {
        TopicSession session = null;
        if (traza.isTraceActive()) {
            traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG,
                    "ConectorJMS --> getSession");
        }
        try {
            // Each call creates a new non-transacted, auto-acknowledge session that the caller has
            // to close.
            session = ((TopicConnection) conexiones.get(ubicacion))
                    .createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            return session;
        } catch (Exception e) {
            throw new Q70ConectorJMSExcepcion(getClass().getName(),
                    " getSession", "Error sesion JMS", e);
        }
    }

    public Topic getTopic(String nombre, String ubicacion)
            throws Q70ConectorJMSExcepcion {
        Topic topic = null;

        if (traza.isTraceActive()) {
            traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG,
                    "ConectorJMS --> getTopic");
        }
        try {
            // Always uses the context of the ubicacion, with no default fallback as in
            // getConnection, and overwrites the shared contexto field.
            this.contexto = getContexto(ubicacion);
            topic = (Topic) contexto.lookup(nombre);
            return topic;
        } catch (Exception e) {
            throw new Q70ConectorJMSExcepcion(getClass().getName(), " getTopic",
                    "Error Topic JMS", e);
        }
    }

    /**
     * Does nothing for an ubicacion without an open connection. The entry is removed only if close
     * succeeds; on JMSException it stays in the map.
     */
    public void closeConnection(String ubicacion) {
        try {
            // Solo se cierran las ubicaciones con conexión abierta
            TopicConnection conexion = (TopicConnection) conexiones.get(ubicacion);
            if (conexion != null) {
                conexion.close();
                conexiones.remove(ubicacion);
            }
        } catch (JMSException jmse) {
            Q70GestorDeExcepciones.getSingleton().recogerThrowable(jmse);
        }
    }

    /**
     * Añade un listener a la escucha JMS.
     * 
     * @param ubicacion
     *            Ubicación del servicio de escucha.
     * @param servicio
     *            Servicio de escucha.
     * @param timer
     *            Timer.
     */
    protected void addListener(final String ubicacion,
            final Q70ServicioEscuchaJMS servicio, final Timer timer) {
        // One service and timer per ubicacion; a second call replaces the previous ones without
        // cancelling the old timer.
        serviciosEscucha.put(ubicacion, servicio);
        timersEscucha.put(ubicacion, timer);
    }

    /**
     * Borra un listener de la escucha JMS.
     * 
     * @param ubicacion
     *            Ubicación del servicio de escucha.
     */
    protected void removeListener(final String ubicacion) {
        // Only forgets the entries; cancelling the timer and closing the service are up to the
        // caller.
        serviciosEscucha.remove(ubicacion);
        timersEscucha.remove(ubicacion);
    }

    /**
     * Devuelve el servicio de escucha JMS.
     * 
     * @param ubicacion
     *            Ubicación del servicio.
     * @return Servicio de escucha JMS.
     */
    protected Q70ServicioEscuchaJMS getListener(final String ubicacion) {
        return (Q70ServicioEscuchaJMS) serviciosEscucha.get(ubicacion);
    }

    /**
     * Devuelve el particular timer de ejecución para la tarea de escucha JMS.
     * 
     * @param ubicacion
     *            Ubicación del servicio.
     * @return Timer con el que se ejecuta el servicio de escucha JMS.
     */
    protected Timer getTimer(final String ubicacion) {
        return (Timer) timersEscucha.get(ubicacion);
    }
}
