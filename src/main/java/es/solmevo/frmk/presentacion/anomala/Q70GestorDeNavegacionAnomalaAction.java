package es.solmevo.frmk.presentacion.anomala;

import es.solmevo.frmk.presentacion.base.Q70WorkflowUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Action Struts usada cuando se produce una violación en la navegación.
 * Si se ha detectado la violación, registra un error con la clave de mensaje
 * configurada como parámetro del Action (parameter). Siempre redirige al
 * forward <code>success</code>.
 * </p>
 */
public class Q70GestorDeNavegacionAnomalaAction extends Action{

	
	/**
	 * <p>Registra el error de navegación anómala y devuelve el forward <code>success</code>.
	 * </p>
	 */
	@Override
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception 
	{
		try {
			ActionErrors errors = new ActionErrors();
			
			String nextStateViolationAction = Q70WorkflowUtils.
				getNextStateViolationAction(request);
			
			// The error is only added when a violation action was recorded for this request.
			if (null != nextStateViolationAction) {
				String parameter = mapping.getParameter();
				// The action parameter is the message key. If it is missing or empty, no error is
				// saved, but the forward is still success.
				if (null != parameter && 0 < parameter.length()) {
					errors.add("violation", new ActionError(parameter));
					saveErrors(request,errors);
				}
			}
	
			// success is returned whether or not a violation was found.
			return mapping.findForward("success");
		}
		catch (RuntimeException e) { 
			throw new Q70NavegacionAnomalaException(this.getClass().toString(),
				"execute",
				"Error al generar el ActionError correspondiente para la navegación anómala detectada.",e);
		}
	}
	
}
