/*
 * Singleton that subscribes listeners to topics named in a configuration file and publishes local
 * context changes and user disconnections to other instances. afterCreate feeds the file to
 * Q70Configurador, which calls back the begin and end methods. beginList starts a fresh topic map,
 * and each structure collects a topic key, a topic name and a listener class. endStructure then
 * instantiates the listener, records key to name in listaTopics and subscribes. update and
 * desconectarUsuario publish to the topics stored under the keys contextoGlobal and
 * desconexionUsuario, and beforeDestroy unsubscribes every topic in the map.
 */
package es.solmevo.frmk.control.eventosremotos;

import es.solmevo.frmk.conectores.conectorJMS.Q70ConectorJMSExcepcion;
import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.control.serviciocoordinacion.Q70ServicioCoordinacion;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;
import es.solmevo.frmk.listeners.base.Q70JMSListener;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIEObservador;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

public class Q70GestorEventosRemotos implements Q70Arrancable, Q70Configurable, Q70ContextoEJIEObservador {

	public static Q70GestorEventosRemotos singleton = null;
    /**
     * Kept by afterCreate so reConfigure can reload the same file.
     */
    private String ficheroConfiguracion = null;
	/**
	 * Scratch values for the structure currently being parsed; endStructure uses them and then
	 * clears them.
	 */
	private String topic = null;
	private String nombreTopic = null;
	private String nombreClaseEscuchadora = null;
	/**
	 * Maps each structure's key to the topic name used for subscribing and publishing; beginList
	 * replaces it.
	 */
	private HashMap listaTopics = null;


    public static Q70Traza traza = Q70Traza.getSingleton();
    private static final String ID_COMPONENTE = "GESTOR_EVENTOS_REMOTOS";
	
	public Q70GestorEventosRemotos () {
	}
	
	//	Método para obtener la instancia del gestor
	public static Q70GestorEventosRemotos getSingleton() {
		// si no existe la instancia la creamos
		if (singleton == null) {
			singleton = new Q70GestorEventosRemotos();
		}
		return singleton;
	}

	public void afterCreate (String ficheroConfiguracion) {
		this.ficheroConfiguracion = ficheroConfiguracion;
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,"Gestor de Eventos Remotos --> afterCreate");
		}
		InputStream is = Q70GestorArranqueConfiguracion.getResourceAsStream(ficheroConfiguracion);
		Q70Configurador c = new Q70Configurador (this,is);
		// Any exception from parsing is printed and not rethrown, so afterCreate itself does not
		// fail.
		try{
			c.generateConfiguration();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void beforeDestroy () {
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,"Gestor de Eventos Remotos --> beforeDestroy");
		}
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,"Acciones de prefinalización del Gestor de Eventos Remotos realizadas");
		}

		//	Cerrar todas las suscripciones.
		Iterator e = listaTopics.keySet().iterator(); 
		String nombreTopic = "";
		while (e.hasNext()) {
			try {
				nombreTopic = (String) e.next();
				// Each stored topic name is unsubscribed; a failure on one topic is recorded and
				// the loop continues with the rest.
				Q70ServicioCoordinacion.getSingleton().removeSuscription((String) listaTopics.get(nombreTopic));
			} catch (Q70ConectorJMSExcepcion ex) {
				Q70GestorDeExcepciones.getSingleton().recogerThrowable(ex);
			}
		}

	}
	
	//Métodos de la interfaz Q70Configurable
	public void reConfigure () {
		// Order matters: subscriptions in the current map are removed before parsing runs again
		// and beginList replaces the map.
		this.beforeDestroy();
		this.afterCreate(ficheroConfiguracion);
	}
    
	public void beginConfiguration() {
	}
	
	public void beginList(String qName, String attName, String attValue) { 
		// Starting a list discards the previous map, so only topics from the latest parse are
		// known to update, desconectarUsuario and beforeDestroy.
		listaTopics = new HashMap();
	}

	public void beginProperty(String qName, String valor, String attName, String attValue) {
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,"Gestor de Eventos Remotos --> inicioPropiedad");
		}
		// Property names match case-insensitively; any other property only reaches the trace.
		if (qName.equalsIgnoreCase("NombreTopic")) {
			this.nombreTopic = valor;
		} else if (qName.equalsIgnoreCase("NombreClaseEscuchadora")) {
			this.nombreClaseEscuchadora = valor;
		}
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,"Propiedad-Valor: " + qName + "-" + valor);
		}
	}

	public void beginStructure(String qName, String attName, String attValue) {
		// The structure's name becomes the key under which its topic name is stored, for example
		// contextoGlobal.
		topic = qName;
	}

	public void endConfiguration() {
	}

	public void endList(String qName, String attName, String attValue) {
	}

	public void endProperty(String qName, String attName, String attValue) {
	}

	public void endStructure(String qName, String attName, String attValue) { 
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,"Gestor de Eventos Remotos --> finEstructura");
		}

        Q70JMSListener escuchador = null;
        try {
            // The listener class needs an accessible no-argument constructor; if instantiation
            // fails, the error is recorded and escuchador stays null.
            escuchador = (Q70JMSListener) Class.forName(nombreClaseEscuchadora).newInstance();
        } catch (InstantiationException ie) {
            if (traza.isTraceActive()) {
                traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,"InstantiationException: " + nombreClaseEscuchadora);
            }
            Q70GestorDeExcepciones.getSingleton().recogerThrowable(ie);
        } catch (IllegalAccessException iae) {
            if (traza.isTraceActive()) {
                traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,"IllegalAccessException: " + nombreClaseEscuchadora);
            }
            Q70GestorDeExcepciones.getSingleton().recogerThrowable(iae);
        } catch (ClassNotFoundException cnfe) {
            if (traza.isTraceActive()) {
                traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,"ClassNotFoundException: " + nombreClaseEscuchadora);
            }
            Q70GestorDeExcepciones.getSingleton().recogerThrowable(cnfe);
        }

		try{
			// The key is stored before subscribing, so beforeDestroy also tries to remove a topic
			// whose subscription failed.
			listaTopics.put(this.topic,this.nombreTopic);
			Q70ServicioCoordinacion.getSingleton().addSuscription(this.nombreTopic,escuchador);
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,"Suscripción realizada a: " + this.nombreTopic);
				traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,"Clase Escuchadora: " + this.nombreClaseEscuchadora);
				}
			// Clearing keeps one structure's values from carrying into the next; after a
			// subscription failure they stay set, so the error trace can name them.
			this.topic = null;
			this.nombreTopic = null;
			this.nombreClaseEscuchadora = null;
		} catch (Q70ConectorJMSExcepcion ex) {
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,"GestorEventosRemotosExcepcion: " + this.nombreTopic + "-" + this.nombreClaseEscuchadora);
			}
			Q70GestorDeExcepciones.getSingleton().recogerThrowable(ex);
		}

	}


	//Métodos de la interfaz Q70ContextoEJIEObservador
	public void update(Q70ContextoEJIE contextoEJIE, String tipo, String id,
                       String propiedad, Object valor) {
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,"Gestor de Eventos Remotos --> update: " + id + " " + propiedad + " " + valor);
		}
		// These four keys are the ones Q70EscuchaContextoGlobal reads on the receiving instance.
		HashMap mensaje = new HashMap();
		mensaje.put("tipo",tipo);
		mensaje.put("id",id);
		mensaje.put("campo",propiedad);
		mensaje.put("valor",valor);
		try{
			// Published to the topic configured under the contextoGlobal key.
			Q70ServicioCoordinacion.getSingleton().publishMessage((String)listaTopics.get("contextoGlobal"), mensaje);
		} catch (Q70ConectorJMSExcepcion ex) {
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,"GestorEventosRemotosExcepcion: " + this.nombreTopic + "-" + this.nombreClaseEscuchadora);
			}
			Q70GestorDeExcepciones.getSingleton().recogerThrowable(ex);
		} 
	
	}

	//Métodos propios
	public void desconectarUsuario(String user) {
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,"Gestor de Eventos Remotos --> desconectar usuario: " + user);
		}
		try{
			// The bare user name is the body, sent to the topic under desconexionUsuario;
			// Q70EscuchaDesconexionUsuario casts it back to String.
			Q70ServicioCoordinacion.getSingleton().publishMessage((String)listaTopics.get("desconexionUsuario"), user);
		} catch (Q70ConectorJMSExcepcion ex) {
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,"GestorEventosRemotosExcepcion: " + "(desconexionUsuario)" + "-" + this.nombreClaseEscuchadora);
			}
			Q70GestorDeExcepciones.getSingleton().recogerThrowable(ex);
		} 
	
	}
}
