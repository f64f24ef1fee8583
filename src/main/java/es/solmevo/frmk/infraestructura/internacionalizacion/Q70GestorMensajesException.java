/*
 * Error type for the i18n message manager, which always tags the framework exception with this
 * component's id.
 */
package es.solmevo.frmk.infraestructura.internacionalizacion;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

public class Q70GestorMensajesException extends Q70FrameworkException {

	public Q70GestorMensajesException(String codigo, String mensaje,String traza, Throwable causa){
		super(Q70Constantes.ID_COMPONENTE,codigo, mensaje, traza, causa);
	}
}
