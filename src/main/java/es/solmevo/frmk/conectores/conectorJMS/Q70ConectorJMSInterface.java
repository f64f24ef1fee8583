package es.solmevo.frmk.conectores.conectorJMS;

import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

/**
 * Interface encargada de definir los métodos de acceso al conector JMS.
 * <p>
 */
public interface Q70ConectorJMSInterface {

    /**
     * Método para la obtención de la conexión para JMS con el usuario y el
     * password indicado. Se debe pasar el identificador del JNDI.
     * 
     * @param usuario
     *            Usuario de conexion
     * @param password
     *            Password del usuario
     * @param ubicacion
     *            Identificador JNDI
     * @return TopicConnection
     * @throws Q70ConectorJMSExcepcion
     *             Excepcion de conector
     */
    public TopicConnection getConnection(String usuario, String password,
            String ubicacion) throws Q70ConectorJMSExcepcion;

    /**
     * Método para la obtención de la conexión para JMS sin usuario ni password
     * Se debe pasar el identificador del JNDI.
     * 
     * @param ubicacion
     *            Identificador JNDI
     * @return TopicConnection
     * @throws Q70ConectorJMSExcepcion
     *             Excepcion de conector
     */
    public TopicConnection getConnection(String ubicacion)
            throws Q70ConectorJMSExcepcion;

    /**
     * Método para la obtención de la session para JMS.
     * 
     * @param ubicacion
     *            Identificador JNDI
     * @return TopicSession
     * @throws Q70ConectorJMSExcepcion
     *             Excepcion de conector
     */
    public TopicSession getSession(String ubicacion)
            throws Q70ConectorJMSExcepcion;

    /**
     * Método para la obtención de topic para JMS
     * 
     * @param nombre
     *            Nombre del topic
     * @param ubicacion
     *            Identificador JNDI
     * @return Topic
     * @throws Q70ConectorJMSExcepcion
     *             Excepcion de conector
     */
    public Topic getTopic(String nombre, String ubicacion)
            throws Q70ConectorJMSExcepcion;
}
