/*
 * Holds the component identifier used in trace output and the key names looked up in the
 * coordination service configuration map.
 */
package es.solmevo.frmk.control.serviciocoordinacion;

public class Q70Constantes {
	protected static final String ID_COMPONENTE = "SERVICIO_COORDINACION";
	protected static final String NOMBRE_THREAD_ESCUCHADOR = "EscuchadorJMS";
	
	
	
	
	protected static final String TIEMPO_ENTRE_PETICIONES = "tiempoEntrePeticiones";
	protected static final String UBICACION = "ubicacion";
}
