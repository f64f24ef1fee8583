/*
 * Subclasses Q70SuscribirJMS for the coordination service with two constructors that pass the
 * location and, optionally, the configured time between messages, still as a string.
 */
package es.solmevo.frmk.control.serviciocoordinacion;

import es.solmevo.frmk.conectores.conectorJMS.Q70ConectorJMSExcepcion;
import es.solmevo.frmk.conectores.conectorJMS.Q70SuscribirJMS;

public class Q70CoordinacionSuscribir extends Q70SuscribirJMS {
	public Q70CoordinacionSuscribir(String ubicacion) throws Q70ConectorJMSExcepcion {
		super(ubicacion);
	}

	public Q70CoordinacionSuscribir(String ubicacion, String timeBetweenMessages) throws Q70ConectorJMSExcepcion {
		super(ubicacion, timeBetweenMessages);
	}
	
}
