/*
 * Picks the Struts forward for an operation from its errors: the mapping's "ok" forward when none
 * were recorded, its "error" forward otherwise.
 */
package es.solmevo.frmk.presentacion.operacion;

import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class Q70DefaultRouterClass {
	public ActionForward processForward(Q70ContextoEJIE contextoEJIE, ActionErrors errors, ActionMapping mapping) throws Exception {
		ActionForward forward;
		if (errors.isEmpty()) {
			// findForward looks in the mapping's own forwards first, then the global ones.
			forward = mapping.findForward("ok");
		}
		else {
			forward = mapping.findForward("error");
		}
		return forward;		
	}
}
