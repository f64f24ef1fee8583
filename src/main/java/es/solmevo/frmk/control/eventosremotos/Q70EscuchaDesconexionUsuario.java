/*
 * Handles a remote user-disconnection event. The message body is the user name, and it is passed
 * as the single String argument of the JMX action doInvalidateUsuario.
 */
package es.solmevo.frmk.control.eventosremotos;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

public class Q70EscuchaDesconexionUsuario extends Q70EscuchaEventos {

    public void executeEvent(ObjectMessage mensaje, String topic) throws JMSException {
        String usuario = (String) mensaje.getObject();
        Q70GestorArranqueConfiguracion.invocarAccionJMX("doInvalidateUsuario", new Object[] {
            usuario
        }, new String[] {
            "java.lang.String"
        });
    }
}
