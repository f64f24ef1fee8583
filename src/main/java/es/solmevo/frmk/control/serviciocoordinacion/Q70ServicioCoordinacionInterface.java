/*
 * Declares the coordination contract: publishing a serializable message with or without a time to
 * live, subscribing a listener to a destination and removing every subscription for a destination,
 * each able to throw Q70ConectorJMSExcepcion.
 */
package es.solmevo.frmk.control.serviciocoordinacion;

import es.solmevo.frmk.conectores.conectorJMS.Q70ConectorJMSExcepcion;
import es.solmevo.frmk.listeners.base.Q70JMSListener;

import java.io.Serializable;

public interface Q70ServicioCoordinacionInterface {

	public abstract void publishMessage(String destination, long timeToLive, Serializable message) throws Q70ConectorJMSExcepcion;

	public abstract void publishMessage(String destination, Serializable message) throws Q70ConectorJMSExcepcion;

	public abstract void addSuscription(String destination, Q70JMSListener listener) throws Q70ConectorJMSExcepcion;


	public abstract void removeSuscription(String destination) throws Q70ConectorJMSExcepcion;
	
}
