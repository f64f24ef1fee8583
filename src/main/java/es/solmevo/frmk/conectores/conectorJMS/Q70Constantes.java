package es.solmevo.frmk.conectores.conectorJMS;

import javax.jms.DeliveryMode;

/**
 * Valores y constantes propios del conector JMS.
 * <p>
 */
public class Q70Constantes {

    /** Identificador para el componente de traza. */
    protected static final String ID_COMPONENTE = "CONECTOR_JMS";

    /** Prioridad de mensaje JMS. */
    protected static final int priority = 4;

    /** Modo de entrega de mensaje JMS. */
    protected static final int delivery = DeliveryMode.PERSISTENT;

    /** Intervalo de consulta de mensajes JMS a recibir. */
    protected static final long intervaloEscucha = 10000;
}
