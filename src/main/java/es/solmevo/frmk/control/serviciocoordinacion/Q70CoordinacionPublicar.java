/*
 * Adds nothing to Q70PublicarJMS beyond a constructor passing the configured location through; the
 * coordination service uses it to publish messages.
 */
package es.solmevo.frmk.control.serviciocoordinacion;

import es.solmevo.frmk.conectores.conectorJMS.Q70ConectorJMSExcepcion;
import es.solmevo.frmk.conectores.conectorJMS.Q70PublicarJMS;

public class Q70CoordinacionPublicar extends Q70PublicarJMS {
	public Q70CoordinacionPublicar(String ubicacion) throws Q70ConectorJMSExcepcion {
		super(ubicacion);
	}
}
