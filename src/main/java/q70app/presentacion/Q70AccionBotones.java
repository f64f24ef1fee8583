/*
 * Operation step whose two handlers, aceptar and cancelar, are picked through message keys. Each
 * returns a named forward of the mapping.
 */
package q70app.presentacion;

import es.solmevo.frmk.presentacion.operacion.paso.Q70ActionLookupDispatchOP;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Paso de la operación "alta" que elige el método por el texto del botón
 * pulsado (ámbito de mensajes "botones").
 */
public class Q70AccionBotones extends Q70ActionLookupDispatchOP {

	/**
	 * Maps button message keys to handler method names; a new map is built on each call.
	 */
	protected Map getKeyMethodMap() {
		Map metodos = new HashMap();
		metodos.put("boton.aceptar", "aceptar");
		metodos.put("boton.cancelar", "cancelar");
		return metodos;
	}

	public ActionForward aceptar(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Struts returns null here if the mapping declares no "aceptado" forward.
		return mapping.findForward("aceptado");
	}

	public ActionForward cancelar(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Same as aceptar but with the "cancelado" forward, also null when it is not declared.
		return mapping.findForward("cancelado");
	}
}
