/*
 * Tests JMS publishing and subscription over the "q70" connection, the coordination service, and
 * how remote events are exchanged between nodes. Each Receptor stores every message it receives as
 * its content followed by "@" and the instance name of the sender. publicarDesde fakes a message
 * from another node by setting that instance property itself, or by leaving it out. The
 * coordination service is a singleton, so every test that subscribes to it removes its
 * subscription in finally.
 */
package es.solmevo.frmk.control.eventosremotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import es.solmevo.frmk.Q70AplicacionWeb;
import es.solmevo.frmk.conectores.conectorJMS.Q70ConectorJMS;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.control.serviciocoordinacion.Q70CoordinacionPublicar;
import es.solmevo.frmk.control.serviciocoordinacion.Q70CoordinacionSuscribir;
import es.solmevo.frmk.control.serviciocoordinacion.Q70ServicioCoordinacion;
import es.solmevo.frmk.listeners.base.Q70JMSListener;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70HttpSesionEscuchador;
import es.solmevo.frmk.presentacion.sesiondatos.Q70SesionDatos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.junit.Before;
import org.junit.Test;

/**
 * Publicación y suscripción JMS, servicio de coordinación y eventos remotos
 * entre nodos (el otro nodo se simula con mensajes que llevan su nombre).
 */
public class Q70EventosRemotosTest {

	/** Receptor que guarda lo que recibe. */
	private static class Receptor implements Q70JMSListener {
		/**
		 * Holds "content@instance" strings, with "+caduca" added when the message has an
		 * expiration, or the JMSException itself if reading the message failed.
		 */
		final List recibidos = new ArrayList();

		public synchronized void onMessage(ObjectMessage mensaje, String topic) {
			try {
				recibidos.add(mensaje.getObject() + "@" + mensaje.getStringProperty("GLOBAL_NOMBRE_INSTANCIA")
						+ (mensaje.getJMSExpiration() > 0 ? "+caduca" : ""));
			} catch (JMSException e) {
				recibidos.add(e);
			}
		}

		/**
		 * Polls for up to 50 × 100 ms = 5 s until at least cuantos entries exist. It does not fail
		 * on timeout, so callers must assert on the result. It returns a copy, so later deliveries
		 * do not change the list the caller holds.
		 */
		synchronized List esperar(int cuantos) throws InterruptedException {
			for (int i = 0; i < 50 && recibidos.size() < cuantos; i++) {
				// wait releases the monitor, so onMessage can add entries while this method waits.
				wait(100);
			}
			return new ArrayList(recibidos);
		}
	}

	@Before
	public void arrancar() throws Exception {
		Q70AplicacionWeb.arrancar();
	}

	/** Publica como si lo hiciera otro nodo (o ninguno, con nodo null). */
	private static void publicarDesde(String nodo, String topic, Serializable contenido) throws Exception {
		// Uses the connector directly instead of Q70CoordinacionPublicar so that the instance
		// property can be set to any value or left out.
		Q70ConectorJMS conector = Q70ConectorJMS.getSingleton();
		conector.getConnection("q70");
		TopicSession sesion = conector.getSession("q70");
		try {
			TopicPublisher publicador = sesion.createPublisher(conector.getTopic(topic, "q70"));
			ObjectMessage mensaje = sesion.createObjectMessage(contenido);
			// With nodo null the message has no instance property at all. This is the case the
			// global-context test expects to be discarded.
			if (nodo != null) {
				mensaje.setStringProperty("GLOBAL_NOMBRE_INSTANCIA", nodo);
			}
			publicador.publish(mensaje);
		} finally {
			// The session is closed even if publishing fails.
			sesion.close();
		}
	}

	@Test
	public void publicarYSuscribir() throws Exception {
		Receptor receptor = new Receptor();
		Q70CoordinacionSuscribir suscriptor = new Q70CoordinacionSuscribir("q70", "100");
		suscriptor.addSuscription("topicAvisos", receptor);
		Q70CoordinacionPublicar publicador = new Q70CoordinacionPublicar("q70");
		publicador.publishMessage("topicAvisos", "hola");
		// A message published locally carries this node's name, nodo1.
		assertEquals("[hola@nodo1]", receptor.esperar(1).toString());

		suscriptor.removeSuscription("topicAvisos");
		publicador.publishMessage("topicAvisos", "adios");
		// Gives any message sent after the unsubscription time to arrive. esperar(1) then returns
		// immediately, because one entry is already stored.
		Thread.sleep(600);
		assertEquals("[hola@nodo1]", receptor.esperar(1).toString());
	}

	@Test
	public void servicioDeCoordinacion() throws Exception {
		Receptor receptor = new Receptor();
		Q70ServicioCoordinacion servicio = Q70ServicioCoordinacion.getSingleton();
		servicio.addSuscription("topicAvisos", receptor);
		try {
			servicio.publishMessage("topicAvisos", new Integer(1));
			// Only this message has a time to live, so only it shows "+caduca".
			servicio.publishMessage("topicAvisos", 60000, new Integer(2));
			assertEquals("[1@nodo1, 2@nodo1+caduca]", receptor.esperar(2).toString());
		} finally {
			servicio.removeSuscription("topicAvisos", receptor);
		}
	}

	@Test
	public void contextoGlobalEntreNodos() throws Exception {
		Receptor eco = new Receptor();
		Q70ServicioCoordinacion.getSingleton().addSuscription("topicContextoGlobal", eco);
		try {
			Q70ContextoEJIE departamento = Q70SesionDatos.getSingleton().getContextoGlobal("DEPARTAMENTO", "DEP02");
			HashMap cambio = new HashMap();
			cambio.put("tipo", "DEPARTAMENTO");
			cambio.put("id", "DEP02");
			cambio.put("campo", "nombre");
			// Sin nodo o desde este mismo nodo: se descarta
			cambio.put("valor", "sin nodo");
			publicarDesde(null, "topicContextoGlobal", cambio);
			cambio.put("valor", "propio");
			publicarDesde("nodo1", "topicContextoGlobal", cambio);
			// Desde el otro nodo: se aplica y no se vuelve a publicar
			cambio.put("valor", "Compras");
			publicarDesde("nodo2", "topicContextoGlobal", cambio);
			// eco is subscribed to the same topic, so it receives all three publications,
			// including the two that the context discards.
			eco.esperar(3);
			// Waits up to 3 s for nodo2's change to reach the department context.
			for (int i = 0; i < 30 && !"Compras".equals(departamento.get("nombre")); i++) {
				Thread.sleep(100);
			}
			assertEquals("Compras", departamento.get("nombre"));
			Thread.sleep(500);
			// Still three messages after another 500 ms: applying a remote change did not publish
			// it again.
			assertEquals(3, eco.esperar(3).size());

			// Un cambio en este nodo se publica para los demás
			departamento.set("idioma", "eu");
			// The fourth message is the map published by the local set, and its toString shows
			// campo, valor and id.
			String publicado = (String) eco.esperar(4).get(3);
			assertTrue(publicado, publicado.matches("\\{.*\\}@nodo1") && publicado.indexOf("campo=idioma") > 0
					&& publicado.indexOf("valor=eu") > 0 && publicado.indexOf("id=DEP02") > 0);
		} finally {
			Q70ServicioCoordinacion.getSingleton().removeSuscription("topicContextoGlobal", eco);
		}
	}

	@Test
	public void desconexionDeUsuarioEntreNodos() throws Exception {
		Receptor aviso = new Receptor();
		Q70ServicioCoordinacion.getSingleton().addSuscription("topicDesconexionUsuario", aviso);
		try {
			Q70SesionDatos km = Q70SesionDatos.getSingleton();
			BasicDynaClass clase = new BasicDynaClass("op", null, new DynaProperty[] { new DynaProperty("dato", String.class) });
			// Builds an operation context that holds a session context for "usuarioRemoto". This
			// lets the listener find the user through the mocked session's "contexto" attribute.
			Q70ContextoEJIE op = km.crearContextoOperacion(clase.newInstance(), "/op");
			List lista = new ArrayList();
			lista.add(km.crearContextoSesionUsuario("usuarioRemoto", null));
			km.addListaContextos(op, lista);
			HttpSession sesion = mock(HttpSession.class);
			when(sesion.getId()).thenReturn("remota");
			when(sesion.getAttribute("contexto")).thenReturn(op);
			// Binding the listener registers the mocked session, so that a remote disconnection of
			// its user can invalidate it.
			new Q70HttpSesionEscuchador().valueBound(new HttpSessionBindingEvent(sesion, "contextoEscuchador"));

			// El otro nodo desconecta al usuario: aquí pierde sus sesiones
			publicarDesde("nodo2", "topicDesconexionUsuario", "usuarioRemoto");
			// Waits up to 5 s for the JMS listener to invalidate the session.
			verify(sesion, timeout(5000)).invalidate();
			// Removes the contexts this test added to the shared singleton.
			km.invalidateContextosDeSesion(op);

			// Desconectarlo en este nodo lo publica para los demás
			Q70GestorArranqueConfiguracion.invocarAccionJMX("doInvalidateUsuarioJMS", new Object[] { "usuarioRemoto" },
					new String[] { "java.lang.String" });
			// Waits for two notices, nodo2's and this node's. The local JMX action must have
			// published one marked nodo1.
			assertTrue(aviso.esperar(2).contains("usuarioRemoto@nodo1"));
		} finally {
			Q70ServicioCoordinacion.getSingleton().removeSuscription("topicDesconexionUsuario", aviso);
		}
	}
}
