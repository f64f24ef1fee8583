package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.listeners.base.Q70ListenerUtils;
import es.solmevo.frmk.presentacion.base.Q70PasosOPMapping;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.RedirectingActionForward;

/**
 * Action que invoca una operaci&oacute;n remota de T4-CA, se usa para los casos que el action de salida sea una operaci&oacute;n remota. Este action se debe utilizar en modo
 * operaci&oacute;n de restauraci&oacute;n en la configuraci&oacute;n en el atributo parameter, hay que a&ntilde;adir la uri de la operaci&oacute;n remota.
 */
public abstract class Q70ActionRemoto extends Action {

	/** Constante donde se almacena el valor del componente. */
	private static final String COMPONENTE = "OPERACION_PRESENTACION";

	/** Sigleton de la traza. */
	private static Q70Traza tr = Q70Traza.getSingleton();

	/**
	 * Ejectuamos las operaciones obligatorias, finales y get de la operaci&oacute;n remota que se encuentra el el par&aacute;metro parameter del fichero de configuraci&oacute;n del
	 * mapping de la operaci&oacute;n.
	 *
	 * @param mapping
	 *            Configuraci&oacute;n de la operaci&oacute;n.
	 * @param form
	 *            Objeto ActionForm o nulo si la operaci&oacute;n no usa objeto form.
	 * @param request
	 *            Objeto java.servlet.http.HttpServletRequest
	 * @param response
	 *            Objeto java.servlet.http.HttpServletResponse
	 *
	 * @return ActionForward, el forward al que ha de ser redirigida la salida de la operaci&oacute;n que ser&aacute; el jsp fijado en la configuraci&oacute;n.
	 *
	 * @throws Exception
	 *             Cuando se produce alg&uacute;n error en la ejecuci&oacute;n del m&eacute;todo.
	 */
	public ActionForward execute(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
			final HttpServletResponse response) throws Exception {
		RedirectingActionForward forward = null;
		// The cast runs before the try block, so a mapping of another type fails with a
		// ClassCastException that is not wrapped.
		final Q70PasosOPMapping opMapping = (Q70PasosOPMapping) mapping;
		try {
			// The parameter attribute of the mapping holds the URI of the remote operation.
			final String uri = mapping.getParameter();
			// A null or empty parameter is rejected before any redirect is built.
			if (uri == null || uri.length() < 1) {
				if (tr.isTraceActive()) {
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
							"No se ha definido la URI de la operación remota en el atributo parameter del fichero XML de configuración de la operación de presentación.");
				}
				// This exception is thrown inside the try block. It is caught below, traced a
				// second time and wrapped again, so callers get it as the cause.
				throw new Q70OperacionDePresentacionException(
						this.getClass().toString(), "execute",
						"No se ha definido la URI de la operación remota en el atributo parameter del fichero XML de configuración de la operación de presentación.",
						null);
			}
			// The configured value is turned into the remote URI with the session, and
			// getSession() creates one if needed. The subclass then builds the redirect from that
			// URI.
			forward = this.procces(opMapping, Q70ListenerUtils.getRemoteURI(uri, request.getSession()), request, form);
		} catch (final Exception e) {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
						"Excepción recogida por Action de Operacion de Presentacion que invoca a una operación remota.");
			}
			throw new Q70OperacionDePresentacionException(this.getClass().toString(), "execute",
					"Excepción recogida por Action de Operacion de Presentacion que invoca a una operación remota.", e);
		}
		// The result of procces is returned unchanged.
		return forward;

	}

	/**
	 * Metodo abstracto que ejecuta la operacion.
	 *
	 * @param opMapping
	 *            Configuraci&oacute;n de la operaci&oacute;n.
	 * @param forwardPath
	 *            Uri de la operacio remota.
	 * @param request
	 *            Objeto java.servlet.http.HttpServletRequest
	 * @param form
	 *            Objeto ActionForm o nulo si la operaci&oacute;n no usa objeto form.
	 *
	 * @return El forward al que sera redirigida la salida de la operacion remota.
	 *
	 * @throws Q70OperacionDePresentacionException
	 *             Cuando se produce alg&uacute;n error en la ejecuci&oacute;n del m&eacute;todo.
	 */
	protected abstract RedirectingActionForward procces(final Q70PasosOPMapping opMapping, final String forwardPath,
			final HttpServletRequest request, final ActionForm form) throws Q70OperacionDePresentacionException;

}
