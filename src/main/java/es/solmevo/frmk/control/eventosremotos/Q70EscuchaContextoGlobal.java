/*
 * Applies a context field change that another instance published. The change goes into the local
 * in-memory hierarchical context, found by the message map's tipo and id entries, and sets its
 * campo entry to valor.
 */
package es.solmevo.frmk.control.eventosremotos;

import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoJerarquicoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextosEnMemoriaManejador;

import java.util.ArrayList;
import java.util.HashMap;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

public class Q70EscuchaContextoGlobal extends Q70EscuchaEventos {

    public void executeEvent(ObjectMessage mensaje, String topic) throws JMSException {
        HashMap contenido = (HashMap) mensaje.getObject();
        ArrayList lista = new ArrayList(1);
        // The remote-events manager, which is also a context observer, goes in the one-element
        // list given to setSinNotificacion.
        lista.add((Q70GestorEventosRemotos.getSingleton()));
        ((Q70ContextoJerarquicoEJIE) Q70ContextosEnMemoriaManejador.getContexto(contenido.get("tipo").toString(),
                contenido.get("id").toString()))
                .setSinNotificacion(contenido.get("campo").toString(), contenido.get("valor"), lista);
    }
}
