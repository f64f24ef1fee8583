package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;
import es.solmevo.frmk.presentacion.operacion.datos.Q70OPForm;
import es.solmevo.frmk.presentacion.operacion.datos.Q70OPValidatorForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Este action selecciona el siguiente paso de la operación de presentación
 * en función del valor del parametro cuyo nombre se indica en el atributo
 * <code>parameter</code> del elemento <code>action</code>.
 * Con ese nombre se obtiene el valor que tiene ese parametro en el formulario
 * asociado y se utiliza para navegar al siguiente paso.</p>
 * 
 * <p>Se llama declarativo porque la llamada estará especificada
 * en un formulario.</p>
 * 
 * <p>La gracia de este action es que el siguiente paso no tiene por qué ser
 * siempre el mismo, con lo que permitimos navegar por diferentes pasos sin
 * establecer paradas intermedias.</p>
 * 
 */
public class Q70ActionDispatchOPDeclarativo extends Action {

	/** El identificador de este componente. */
	private static final String COMPONENTE = "OPERACION_PRESENTACION";
	
	/** La clase singleton que usamos para trazar la ejecución. */ 
	private static Q70Traza tr = Q70Traza.getSingleton(); 

	/**
	 * Este es el metodo en el que se obtiene el paso siguiente.
	 * 
	 * @param mapping El mapeo de struts. Contiene información de
	 * configuración.
	 * @param form El formulario en el que se encuentra el valor del
	 * parametro indicado en <code>parameter</code>.
	 * @param request La request con la que se ejecuta el paso.
	 * @param response La response con la que se ejecuta el paso.
	 * @return Un ActionForward con el siguiente paso.
	 * @throws Exception Cuando se produce una excepción.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Inicio.
		String valorSiguiente = null;
		String parametroBuscar = null;
		String forward = null;
		ActionForward actionForward = null;

		// Traza el formulario.
		if (null != form && tr.isTraceActive()) {
			// Only these two form types are traced. Q70OPValidatorForm is tested first so it gets
			// its own label, and the dispatch below follows the same order.
			if (form instanceof Q70OPValidatorForm)
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
						"Formulario recibido en Q70ActionDispatchOPDeclarativo(con validator):\n"
								+ form.toString());
			else if (form instanceof Q70OPForm)
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
						"Formulario en Q70ActionDispatchOPDeclarativo:\n"
								+ form.toString());
		}			

		try {
			// Obtiene el parametro que ha de buscar.
			parametroBuscar = mapping.getParameter();
			// The parameter attribute names the form property whose value selects the next step.
			// Without it there is nothing to dispatch on.
			if (null == parametroBuscar) {
				if (tr.isTraceActive())
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
							"Q70ActionDispatchOPDeclarativo: Falta el atributo parameter del Q70ActionDispatchOPDeclarativo en el fichero de configuración de Struts correspondiente.");
				throw new Q70OperacionDePresentacionException(
						this.getClass().toString(), "execute",
						"Falta el atributo parameter del Q70ActionDispatchOPDeclarativo en el fichero de configuración de Struts correspondiente.",
						null);
			}
			
			// Traza...
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
						"Atributo para dispatch (parameter)= "
						+ parametroBuscar);
			}

			// Realiza el dispatch en función del tipo de Form recibido.
			if (form instanceof Q70OPValidatorForm) {
				// The property value is cast to String, so a property of another type throws
				// ClassCastException and is wrapped by the catch. The value is used directly as a
				// forward name: a value "guardar" leads to the forward named "guardar".
				valorSiguiente = (String)((Q70OPValidatorForm) form).get(parametroBuscar);
				// Traza...
				if (tr.isTraceActive()) {
					tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Obteniendo valor para dispatch (Q70OPValidatorForm)="
									+ valorSiguiente);
				}
				forward = dispatch(valorSiguiente, mapping);
			}
			else if (form instanceof Q70OPForm)	{
				valorSiguiente = (String)((Q70OPForm) form).get(parametroBuscar);
				// Traza...
				if (tr.isTraceActive()) {
					tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Obteniendo valor para dispatch (Q70OPForm)="
									+ valorSiguiente);
				}
				forward = dispatch(valorSiguiente, mapping);
			}

			// Se crea el ActionForward. Es esta la que se devuelve.
			actionForward = new ActionForward(forward);
			
			// Traza...
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Salida de dispatch = "
								+ actionForward.getPath());
			}
			return actionForward;

		// Se recoge la excepción , se meten los datos necesarios
		// y se vuelve a lanzar, para ser debidamente tratada por
		// el handler.
		} catch (Exception ex) {
			throw new Q70OperacionDePresentacionException(this.getClass()
					.toString(), "execute",
					"Excepción en Paso de Operacion de Presentacion", ex);
		}
	}
	
	/**
	 * Busca el forward correspondiente al valor recibido y devuelve su path.
	 * 
	 * @param valor El valor del parametro del que depende el dispatch.
	 * @param mapping El ActionMapping donde está el mapeo del Action.
	 * @return Un string con el path del forward.
	 * @throws Exception cuando no se encuentra el forward o hay alguna
	 * excepción no controlada.
	 */
	public String dispatch(String valor, ActionMapping mapping)
			throws Exception {
		// Inicio.
		String valorRetorno = null;		
		
		try {
			// findForward returns null when neither this action nor the global forwards define the
			// name, and a null value finds nothing. The resulting NullPointerException on getPath
			// becomes the error below, which names the value.
			valorRetorno = mapping.findForward(valor).getPath();
			// Traza...
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, 
						"Valor para dispatch (" + valor + ")= " + valorRetorno);
			}			
			return valorRetorno;
		} catch (Exception ex) {
			throw new Q70OperacionDePresentacionException(this.getClass()
					.toString(), "dispatch",
					"ERROR al buscar el <forward> adecuado para ["
							+ valor + "].", ex);
		}
	}
}
