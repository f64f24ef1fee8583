/*
 * Permissive handler: any context type, even null, is reported as both modifiable and readable.
 */
package es.solmevo.frmk.presentacion.sesiondatos;

import java.io.Serializable;

public class Q70SeguridadNulaContextoEJIE implements Q70ManejadorSeguridadContextoEJIE, Serializable{

	public boolean isModificable(String tipoContexto) {
		return true;
	}
	public boolean isConsultable(String tipoContexto) {
		return true;
	}
	


}
