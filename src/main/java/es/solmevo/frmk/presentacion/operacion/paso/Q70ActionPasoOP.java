package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action de una operación de paso. Se encarga de ejecutar las operaciones que son OBLIGATORIAS y FINAL. Se encarga de obtener los datos de la sesión
 * y de obtener el forward de salida. La salida puede ser otra UIP, por tanto es necesario invocar el processForward.
 */
public abstract class Q70ActionPasoOP extends Action {
	/** Constante donde se almacena el valor del componente. */
	private static final String COMPONENTE = "OPERACION_PRESENTACION";
	/** Sigleton de la traza. */
	private static Q70Traza tr = Q70Traza.getSingleton();

	/**
	 * Ejectuamos las operaciones obligatorias y finales globales y ajenas a la superclase,y obtenentemos el forward a la salida de las operaciones
	 *
	 * @param mapping
	 *            Configuración de la operación.
	 * @param form
	 *            Objeto ActionForm o nulo si la operación no usa objeto form.
	 * @param request
	 *            Objeto java.servlet.http.HttpServletRequest
	 * @param response
	 *            Objeto java.servlet.http.HttpServletResponse
	 *
	 * @return Forward, el forward al que ha de ser redirigido la salida de la operación.
	 *
	 * @throws Exception
	 *             Cuando se produce algún error en la ejecución del método.
	 */
	public ActionForward execute(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
			final HttpServletResponse response) throws Exception {
		ActionForward forward = null;
		ActionErrors errores = null;
		try {
			errores = new ActionErrors();
			// A missing attribute gives a null context, which is passed on unchecked. An attribute
			// of another type fails with a ClassCastException, which is wrapped below.
			// getSession() creates a session if there is none.
			final Q70ContextoEJIE contexto = (Q70ContextoEJIE) request.getSession().getAttribute("contexto");

			// Ejecución de las Operaciones Obligatorias y Finales.
			processOP(contexto, errores, mapping, form, request, response);

			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Llamando al método processForward de la clase Q70ActionPasoOP...");
			}
			// Ejecutamos el forward a la salida.
			forward = processForward(contexto, errores, mapping, form, request, response);

			if (tr.isTraceActive()) {
				if (forward == null) {
					tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Resultado del método processForward -> Forward: NULL");
				} else {
					tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer()
							.append("Resultado del método processForward -> Forward: ").append(forward.getPath()).toString());
				}
			}

			// Errors are saved only after both steps, so errors added by processForward are kept
			// as well. When the set is empty, nothing is written to the request.
			if (!errores.isEmpty()) {
				saveErrors(request, errores);
			}

			// A null forward is returned as it is. Struts then takes the response as already
			// handled.
			return forward;
		} catch (final Exception e) {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Excepción en Action de Operacion de Presentacion");
			}
			// Any exception from processOP or processForward, including subclass ones, is wrapped
			// with its cause. When this happens, the collected errors are not saved.
			throw new Q70OperacionDePresentacionException(this.getClass().toString(), "execute",
					"Excepción recogida por Action de paso entre operaciones de presentación.", e);
		}

	}

	/**
	 * Abstracto metodo para procesar operaciones.
	 *
	 * @param contexto
	 *            Contexto de T4-CA
	 * @param errores
	 *            Conjunto devultado por T4-CA con los errores producidos.
	 * @param mapping
	 *            Configuración de la operación.
	 * @param form
	 *            Objeto ActionForm o nulo si la operación no usa objeto form.
	 * @param request
	 *            Objeto java.servlet.http.HttpServletRequest
	 * @param response
	 *            Objeto java.servlet.http.HttpServletResponse
	 *
	 * @throws Exception
	 *             Cuando se produce algún error en la ejecución de las operaciones.
	 */
	protected abstract void processOP(final Q70ContextoEJIE contexto, final ActionErrors errores, final ActionMapping mapping,
			final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception;

	/**
	 * Abstracto metodo para procesar la salida a un forward (UIP).
	 *
	 * @param aEjie
	 *            contexto de T4-CA
	 * @param errors
	 *            Conjunto devultado por T4-CA con los errores producidos.
	 * @param mapping
	 *            Configuración de la operación.
	 * @param form
	 *            Objeto ActionForm o nulo si la operación no usa objeto form.
	 * @param request
	 *            Objeto java.servlet.http.HttpServletRequest
	 * @param response
	 *            Objeto Objeto java.servlet.http.HttpServletResponse
	 *
	 * @return ActionForward
	 *
	 * @throws Exception
	 *             Cuando se produce algún error en la ejecución de la operación.
	 */
	protected abstract ActionForward processForward(final Q70ContextoEJIE aEjie, final ActionErrors errors,
			final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response)
			throws Exception;

}
