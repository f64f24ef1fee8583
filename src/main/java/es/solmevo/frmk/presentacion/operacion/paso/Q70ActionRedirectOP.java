package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.base.Q70PasosOPMapping;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;
import es.solmevo.frmk.presentacion.operacion.datos.Q70OPForm;
import es.solmevo.frmk.presentacion.operacion.datos.Q70OPValidatorForm;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.RedirectingActionForward;

/**
 * Action que invoca una operaci&oacute;n remota redireccionando a la misma sin abortar la operaci&oacute;n en curso. Se envia en el dispatch los parametros que tenga la operaci&oacute;n
 * en curso.
 */
public class Q70ActionRedirectOP extends Q70ActionRemoto {

	/** Constante donde se almacena el valor del componente. */
	private static final String COMPONENTE = "OPERACION_PRESENTACION";
	/** Sigleton de la traza. */
	private static Q70Traza tr = Q70Traza.getSingleton();

	/**
	 * Ejectua una redirecion sin abortar la operacion en curso.
	 *
	 * @param mapping
	 *            Configuraci&oacute;n de la operaci&oacute;n.
	 * @param uri
	 *            Objeto {@link String} que contiene la uri del dispatch asociado a la operaci&oacute;n remota.
	 * @param request
	 *            Objeto java.servlet.http.HttpServletRequest
	 * @param form
	 *            Objeto ActionForm o nulo si la operaci&oacute;n no usa objeto form.
	 *
	 * @return {@link RedirectingActionForward} lanzar a la jsp de la operaci&oacute;n.
	 *
	 * @throws Q70OperacionDePresentacionException
	 *             Cuando se produce alg&uacute;n error en la ejecuci&oacute;n del m&eacute;todo.
	 */
	protected RedirectingActionForward procces(final Q70PasosOPMapping mapping, String uri, final HttpServletRequest request,
			ActionForm form) throws Q70OperacionDePresentacionException {
		RedirectingActionForward forward = null;
		StringBuffer dispatch = null;
		try {
			// Only these two form types add parameters. A null form or any other form redirects to
			// the plain uri.
			if (form instanceof Q70OPForm || form instanceof Q70OPValidatorForm) {
				Map map = null;
				if (form instanceof Q70OPForm) {
					map = ((Q70OPForm) form).getMap();
				} else {
					map = ((Q70OPValidatorForm) form).getMap();
				}
				Map.Entry entry = null;
				if (map != null) {
					final Set set = map.entrySet();
					if (set != null) {
						final Iterator iter = set.iterator();
						if (iter.hasNext()) {
							// The query string is started only when the map has at least one
							// entry. An empty map leaves dispatch null, and the plain uri is used.
							dispatch = new StringBuffer(256);
							dispatch.append(uri);
							dispatch.append("?");
							while (iter.hasNext()) {
								entry = (Map.Entry) iter.next();
								// Entries with a null key are skipped. A null value becomes an
								// empty value. For example, {a=1, b=null} gives "uri?a=1&b=".
								if (entry.getKey() != null) {
									// Keys and values are form-encoded as UTF-8, so a space
									// becomes "+".
									dispatch.append(URLEncoder.encode(entry.getKey().toString(), "UTF-8"));
									dispatch.append("=");
									dispatch.append(URLEncoder.encode((entry.getValue() != null ? entry.getValue() : "").toString(), "UTF-8"));
									dispatch.append("&");
								}
							}
							// This removes the trailing separator. "uri?a=1&" becomes "uri?a=1".
							// If every key was null, "uri?" becomes "uri".
							if (dispatch.toString().endsWith("?") || dispatch.toString().endsWith("&")) {
								dispatch = dispatch.deleteCharAt(dispatch.length() - 1);
							}
						}
					}
				}
			}
			uri = dispatch != null ? dispatch.toString() : uri;
			// The form data reaches the remote operation only through this query string, because a
			// redirect does not carry the form.
			forward = new RedirectingActionForward(uri);
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer().append("Salida de dispatch = ").append(uri).toString());
			}
			return forward;
		} catch (final Exception e) {
			// Encoding and other failures are wrapped here without a trace. The calling execute
			// traces them.
			throw new Q70OperacionDePresentacionException(this.getClass().toString(), "procces",
					"Excepción en Action de Operacion de Presentacion", e);
		}
	}
}
