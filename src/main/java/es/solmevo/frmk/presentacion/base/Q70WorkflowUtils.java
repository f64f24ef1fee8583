package es.solmevo.frmk.presentacion.base;

import es.solmevo.frmk.presentacion.operacion.Q70LogicaOperacionDePresentacion;

import javax.servlet.http.HttpServletRequest;

/**
 * Utilidades de workflow.
 */
public class Q70WorkflowUtils {

	/**
	 * Path de la petición en la que se detectó una ruptura de flujo, o null.
	 */
	public static String getNextStateViolationAction(HttpServletRequest request) {
		return (String) request.getAttribute(Q70LogicaOperacionDePresentacion.NEXT_STATE_VIOLATION_PATH);
	}
}
