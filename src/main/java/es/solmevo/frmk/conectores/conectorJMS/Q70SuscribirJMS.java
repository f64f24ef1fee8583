package es.solmevo.frmk.conectores.conectorJMS;

import es.solmevo.frmk.infraestructura.logs.conectores.Q70LogConectores;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.listeners.base.Q70JMSListener;

import java.util.Timer;

/**
 * Servicio de coordinación para la gestión de suscriptiones.
 * <p>
 */
public abstract class Q70SuscribirJMS {

    /** Componente de traza de {@link Q70Traza}. */
    protected Q70Traza traza = Q70Traza.getSingleton();

    /** Componente de traza de {@link Q70LogConectores}. */
    protected Q70LogConectores log = Q70LogConectores.getSingleton();

    /** Ubicación de la conexión. */
    protected String ubicacion = null;

    /** Servicio de escucha JMS. */
    protected Q70ServicioEscuchaJMS escuchadorJMS = null;

    /** Intervalo, en milisegundos, de consulta de mensajes JMS. */
    private long intervaloEscucha = Q70Constantes.intervaloEscucha;

    /**
     * Constructor para la creación del receptor JMS. Si no hay un servicio de
     * escucha, lo crea.
     * 
     * @param ubicacion
     *            Ubicación la conexión a utilizar.
     * @throws Q70ConectorJMSExcepcion
     *             .
     */
    public Q70SuscribirJMS(final String ubicacion)
            throws Q70ConectorJMSExcepcion {
        // Joins the existing listening service for the ubicacion or creates it.
        this.ubicacion = ubicacion;

        // Inicializamos el servicio de escucha.
        initializeListenService();
    }

    /**
     * Constructor para la creación del receptor JMS. Si no hay un servicio de
     * escucha, lo crea.
     * 
     * @param ubicacion
     *            Ubicación la conexión a utilizar.
     * @param intervalo
     *            Intervalo de escucha JMS.
     * @throws Q70ConectorJMSExcepcion
     *             .
     */
    public Q70SuscribirJMS(final String ubicacion, String intervalo)
            throws Q70ConectorJMSExcepcion {
        this.ubicacion = ubicacion;
        // The interval is parsed as decimal milliseconds; null or non-numeric text throws
        // NumberFormatException. It is ignored if a service already exists for the ubicacion.
        intervaloEscucha = new Long(intervalo).longValue();

        // Inicializamos el servicio de escucha.
        initializeListenService();
    }

    /**
     * Añade la suscripción del receptor al topic indicado.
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
        escuchadorJMS.addSuscription(nombreJNDI, receptor);
    }

    /**
     * Elimina el receptor del topic indicado.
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
        escuchadorJMS.removeSuscription(nombreJNDI, receptor);
    }

    /**
     * Elimina el receptor del topic indicado.
     * 
     * @param nombreJNDI
     *            Identificador JNDI.
     * @throws Q70ConectorJMSExcepcion
     *             .
     */
    public synchronized void removeSuscription(final String nombreJNDI)
            throws Q70ConectorJMSExcepcion {
        escuchadorJMS.removeSuscription(nombreJNDI);
    }

    /**
     * Inicialización del servicio de coordinación para JMS.
     * 
     * @throws Q70ConectorJMSExcepcion
     *             .
     */
    protected void initializeListenService() throws Q70ConectorJMSExcepcion {
        // Creamos el servicio de escucha si aún no existe para la ubicación.
        if (Q70ConectorJMS.getSingleton().getListener(ubicacion) == null) {
            if (traza.isTraceActive()) {
                traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG,
                        "Servicio de Coordinacion --> initializeListenService");
            }

            // Creación de la tarea y programación.
            escuchadorJMS = new Q70ServicioEscuchaJMS(ubicacion);
            // Daemon timer, so it does not keep the JVM alive. The first run starts at once, then
            // each one starts the interval after the previous ends; with the default of 10000 that
            // is 10 seconds.
            Timer timer = new Timer(true);
            timer.schedule(escuchadorJMS, 0, intervaloEscucha);
            // Registered before waiting, so later subscribers for the same ubicacion reuse this
            // service.
            Q70ConectorJMS.getSingleton().addListener(ubicacion,
                    escuchadorJMS, timer);

            // El arranque del servicio espera la liberación del semáforo.
            try {
                // Blocks until the first run has opened the session or failed. A failure is not
                // reported here, only through the exception manager and the cancelled task.
                escuchadorJMS.getSemaphore().waitOn();

            } catch (InterruptedException inte) {
                throw new Q70ConectorJMSExcepcion(getClass().getName(),
                        "initializeListenService", "Error iniciando servicio JMS ",
                        inte);
            }

        } else {
            escuchadorJMS = Q70ConectorJMS.getSingleton().getListener(ubicacion);
        }
    }

    /**
     * Libera los recursos utilizados.
     */
    public void finalizeService() {
        // Stops the service shared by every subscriber of this ubicacion. The timer is cancelled
        // first so no new run starts while the session closes. Errors are ignored.
        try {
            // Liberamos solo el Timer asociado a este servicio JMS.
            Q70ConectorJMS.getSingleton().getTimer(ubicacion).cancel();
            // Eliminamos el listener JMS a nivel General.
            Q70ConectorJMS.getSingleton().removeListener(ubicacion);

            // Cerramos las conexiones.
            escuchadorJMS.close();

        } catch (Exception e) {
        }
        // Vaciamos la suscripcion del servicio JMS.
        escuchadorJMS = null;
    }
}
