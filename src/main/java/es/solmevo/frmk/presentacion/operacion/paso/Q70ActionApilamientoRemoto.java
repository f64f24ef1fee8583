package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.control.apilamiento.Q70GestorDeApilamiento;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.base.Q70PasosOPMapping;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.RedirectingActionForward;

/**
 * Esta clase es el action que se ejecuta cuando se necesita invocar una
 * suboperación de presentación de forma remota.
 * 
 */
public class Q70ActionApilamientoRemoto extends Q70ActionRemoto {

	/** El identificador de este componente. */
	private static final String COMPONENTE = "OPERACION_PRESENTACION";

	/** La clase singleton que nos permite trazar la ejecución. */
	private static Q70Traza tr = Q70Traza.getSingleton();

	/**
	 * Método propio de cada expecialización de
	 * <code>Q70ActionRemoto</code>. En este método es donde se realiza la
	 * llamada a la suboperación remota.
	 * 
	 * @param mapping
	 *            El mapeo del action. Contiene toda la información de
	 *            configuración.
	 * @param forward
	 *            El path al que se añade el hash del apilamiento.
	 * @param request
	 *            La request que procesamos, de la cual se pueden sacar
	 *            parametros, atributos, etc.
	 * @param form
	 *            El ActionForm del paso entre operaciones.
	 * @return El RedirectingActionForward al que redireccionar el flujo de
	 *         ejecución, en este caso, aquel que contiene el path al que se va
	 *         a invocar en la operación remota.
	 * @throws Q70OperacionDePresentacionException
	 *             En el caso de que falte configuración o haya ocurrido una
	 *             excepción durante el manejo del apilamiento.
	 */
	protected RedirectingActionForward procces(Q70PasosOPMapping mapping, String forward, HttpServletRequest request, ActionForm form)
			throws Q70OperacionDePresentacionException {

		// Inicio.
		String hashGestorApilamiento = null;

		// Everything thrown in this block, including the configuration errors below, reaches the
		// catch at the end and is rewrapped. Callers see the generic message, with the specific
		// one as the cause.
		try {
			// Comprueba que callOpRemota tenga el valor init.
			if (null == mapping.getCallOpRemota() || !mapping.getCallOpRemota().equalsIgnoreCase("init")) {

				// Only the value "init", in any letter case, is accepted. A null or any other
				// value is a configuration error.
				if (tr.isTraceActive())
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Falta la propiedad <set-property property='callOpRemota' value='init'/> en el fichero XML de configuración de la operación de presentación.");
				throw new Q70OperacionDePresentacionException(this.getClass().toString(), "procces", "Falta la propiedad <set-property property='callOpRemota' value='init'/> en el fichero XML de configuración de la operación de presentación.", null);
			}

			// Comprueba que esté definida la ruta de retorno de la suboperación.
			if (null == mapping.getSubOpRetPath() || 0 == mapping.getSubOpRetPath().trim().length()) {

				// Because of trim(), a path made only of spaces counts as missing.
				if (tr.isTraceActive())
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Falta la propiedad <set-property property='subOpRetOPath' value='URL'/> en el fichero XML de configuración de la operación de presentación.");
				throw new Q70OperacionDePresentacionException(this.getClass().toString(), "procces", "Falta la propiedad <set-property property='subOpRetOPath' value='URL'/> en el fichero XML de configuración de la operación de presentación.", null);
			}

			hashGestorApilamiento = Q70GestorDeApilamiento.getSingleton().getStoredHash(request);

			// A null hash means no stacking state could be recovered for this request, so the step
			// stops rather than redirecting without it.
			if (null == hashGestorApilamiento) {
				if (tr.isTraceActive())
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error al recuperar el hash del GestorDeApilamiento.");
				throw new Q70OperacionDePresentacionException(this.getClass().toString(), "procces", "Error al recuperar el hash del GestorDeApilamiento.", null);
			}

			if (tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Forward del Q70ActionApilamientoRemoto = " + forward + "?HASH=" + hashGestorApilamiento);

			// Example: forward "/remota/inicio.do" and hash "a1b2" give
			// "/remota/inicio.do?HASH=a1b2". A redirecting forward makes the browser send a new
			// request, so the hash travels in the URL and not in request attributes.
			return new RedirectingActionForward(forward + "?HASH=" + hashGestorApilamiento);

		}

		catch (Exception ex) {

			if (tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Excepción recogida por Action de Operacion de Presentacion que invoca a una suboperación remota.");

			throw new Q70OperacionDePresentacionException(this.getClass().toString(), "procces", "Excepción recogida por Action de Operacion de Presentacion que invoca a una suboperación remota.", ex);
		}
	}
}
