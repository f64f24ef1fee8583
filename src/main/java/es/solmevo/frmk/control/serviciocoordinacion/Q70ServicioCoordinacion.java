/*
 * Provides a lazily created singleton coordination service over JMS. afterCreate parses the XML
 * configuration, whose configurator pushes a property map back through setConfiguration, then
 * initializeService builds a publisher and a subscriber from the ubicacion entry. Publish and
 * subscription calls are synchronized and delegate to those two objects, and reConfigure tears
 * them down and rebuilds from the remembered XML name. Setup and teardown failures are traced and
 * passed to Q70GestorDeExcepciones rather than thrown.
 */
package es.solmevo.frmk.control.serviciocoordinacion;

import es.solmevo.frmk.conectores.conectorJMS.Q70ConectorJMSExcepcion;
import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.listeners.base.Q70JMSListener;

import java.io.Serializable;
import java.util.HashMap;

public class Q70ServicioCoordinacion implements Q70ServicioCoordinacionInterface, Q70Arrancable {
	public static Q70ServicioCoordinacion singleton = null;

	private String xmlConfiguracion = null;

	private Q70CoordinacionPublicar publicador = null;

	private Q70CoordinacionSuscribir suscriptor = null;

	private HashMap configuracion;

	protected static Q70Traza traza = Q70Traza.getSingleton();

	public static synchronized Q70ServicioCoordinacion getSingleton() {
		if (singleton == null) {
			singleton = new Q70ServicioCoordinacion();
		}
		return singleton;
	}

	public void afterCreate(String xmlConfig) {
		if (traza.isTraceActive()) {
			traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG, "Servicio de Coordinacion --> afterCreate");
		}
		// The configurator must run before initializeService because it fills configuracion
		// through setConfiguration.
		Q70Configurador configurador = new Q70Configurador(xmlConfig);
		configurador.lanzarConfigurador();
		xmlConfiguracion = xmlConfig;
		this.initializeService();
		
	}

	public void beforeDestroy() {
		if (traza.isTraceActive()) {
			traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG, "Servicio de Coordinacion --> beforeDestroy");
		}
		try {
			publicador = null;
			// If initialization failed and suscriptor is null, the resulting NullPointerException
			// is caught and reported like any other teardown error.
			suscriptor.finalizeService();
			suscriptor = null;
		} catch (Exception e) {
			Q70GestorDeExcepciones.getSingleton().recogerThrowable(e);
		}
	}

	public void reConfigure() {
		// Relies on xmlConfiguracion stored by an earlier afterCreate.
		beforeDestroy();
		afterCreate(xmlConfiguracion);
	}

	protected void setConfiguration(HashMap configuracion) {
		this.configuracion = configuracion;
	}

	public synchronized void addSuscription(String destination, Q70JMSListener listener) throws Q70ConectorJMSExcepcion {
		suscriptor.addSuscription(destination, listener);		
	}

	public synchronized void removeSuscription(String destination, Q70JMSListener listener) throws Q70ConectorJMSExcepcion {
		suscriptor.removeSuscription(destination, listener);
	}

	public synchronized void removeSuscription(String destination) throws Q70ConectorJMSExcepcion {
		suscriptor.removeSuscription(destination);
	}


	public synchronized void publishMessage(String destination, Serializable message) throws Q70ConectorJMSExcepcion {
		// Passes 0L as the time to live.
		publicador.publishMessage(destination, 0L, message);

	}	
	
	public synchronized void publishMessage(String destination, long timeToLive, Serializable message) throws Q70ConectorJMSExcepcion {
		publicador.publishMessage(destination, timeToLive, message);
	}

	public void initializeService() {
		try {
			// A missing map or a null or empty ubicacion throws here and is caught by the outer
			// catch, leaving publisher and subscriber unchanged.
			if (configuracion == null || configuracion.get(Q70Constantes.UBICACION) == null
					|| configuracion.get(Q70Constantes.UBICACION).equals("")) {
				throw new Q70ConectorJMSExcepcion(this.getClass().getName(), "afterCreate", "No se ha especificado factoria JMS", null);
			}
			try {
				String ubicacion = (String) configuracion.get(Q70Constantes.UBICACION);
				publicador = new Q70CoordinacionPublicar(ubicacion);
				if (configuracion.get(Q70Constantes.TIEMPO_ENTRE_PETICIONES) != null) {
					// The presence of tiempoEntrePeticiones picks the constructor; if the
					// subscriber fails to build, the publisher created above stays set.
					suscriptor = new Q70CoordinacionSuscribir(ubicacion, (String)configuracion.get(Q70Constantes.TIEMPO_ENTRE_PETICIONES));
				}else{
					suscriptor = new Q70CoordinacionSuscribir(ubicacion);
				}
		
			} catch (Q70ConectorJMSExcepcion e) {
				if (traza.isTraceActive()) {
					traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.ERROR, "Error inicializando servicio de escucha de mensajes JMS ");
				}
				Q70GestorDeExcepciones.getSingleton().recogerThrowable(e);
			}
		} catch (Q70ConectorJMSExcepcion e) {
			if (traza.isTraceActive()) {
				traza.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.ERROR, "Error creando Servicio de Coordinacion");
			}
			Q70GestorDeExcepciones.getSingleton().recogerThrowable(e);
		}
	}
}
