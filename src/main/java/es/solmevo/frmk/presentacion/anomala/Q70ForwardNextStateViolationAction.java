package es.solmevo.frmk.presentacion.anomala;

import es.solmevo.frmk.presentacion.base.Q70WorkflowUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Action Struts usada para hacer forward a la acción definida para la
 * violación de estado detectada en la petición.
 * Si no hay tal acción, o ya ha sido tratada en esta petición, se usa
 * el forward <code>noNextStateViolation</code>.
 * La principal función es definir un comportamiento adecuado cuando se produce
 * una violación en la navegación.
 * </p>
 */
public class Q70ForwardNextStateViolationAction extends Action{	
	
	/**
	 * Request attribute marking that the violation forward has already been taken during this
	 * request.
	 */
	private final static String NEXT_STATE_VIOLATION_HANDLED = "es.solmevo.frmk.presentacion.anomala.Q70ForwardNextStateViolationAction";

	/**
	 * <p>Devuelve el forward a la acción asociada a la violación de estado detectada.
	 * </p>
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		try{
			String nextStateViolationAction = Q70WorkflowUtils.getNextStateViolationAction(request);
			ActionForward forward = null;
			// With the marker set, a second pass through this action in the same request goes to
			// noNextStateViolation instead of forwarding to the violation action again.
			if (null != nextStateViolationAction
					&& null == request.getAttribute(NEXT_STATE_VIOLATION_HANDLED))
			{			
				forward = new ActionForward(nextStateViolationAction);
				// The violation action path is resolved against the application context, not the
				// Struts module.
				forward.setContextRelative(true);
				request.setAttribute(NEXT_STATE_VIOLATION_HANDLED,Boolean.TRUE);				
			}else{
				forward = mapping.findForward("noNextStateViolation");
			}
		
			return forward; 
			
		}catch (Exception e){
			// Any failure, including a missing forward, is rethrown as a navigation exception that
			// names this class and method.
			throw new Q70NavegacionAnomalaException(this.getClass().toString(),"execute", "Error en el tratamiento de la navegación anómala detectada.",e);
		}
	}
 
}
