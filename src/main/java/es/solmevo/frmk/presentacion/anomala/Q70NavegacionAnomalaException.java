package es.solmevo.frmk.presentacion.anomala;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * <p>Excepción relacionada con la navegación anómala de la aplicación.
 * Se considera una navegación anómala cuando se produce una ruptura
 * de flujo en la lógica de la aplicación o un doble click.
 * </p>
 */
public class Q70NavegacionAnomalaException  extends Q70FrameworkException{  

	/**
	 * Same component name the manager uses for its trace and incident log entries, so all of them
	 * group under one name.
	 */
	private static final String COMPONENTE = "NAV_ANOMALA";  
	
	/**
	 * <p>Crea un nuevo objeto de esta clase.
	 * </p>
	 * @param  sClase Clase que ha causado la excepcion.
	 * @param  sMetodo Método en el que se ha producido la excepcion.
	 * @param  sMensaje Mensaje descriptivo de la excepcion.
	 * @param  e que ha causado la excepcion.
	 */	
	public Q70NavegacionAnomalaException(String sClase, String sMetodo, String sMensaje, Throwable e){
		// e may be null. The manager passes null when it builds this exception only for logging.
		super(COMPONENTE,sClase,sMetodo,sMensaje,e);		
	}
}
