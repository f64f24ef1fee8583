package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.base.Q70PasosOPMapping;
import es.solmevo.frmk.presentacion.operacion.Q70DefaultRouterClass;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action que invoca una clase que ofrece la posibilidad de decidir el forward a
 * la salida de una operaci&oacute;n de presentaci&oacute;n.
 */
public class Q70ActionOIRouterDeclarativo extends Q70ActionOIDeclarativo {

	/** Clase que decide el ActionForward de salida de la operaci&oacute;n. */
	private static final String DEFAULT_ROUTER_CLASS = "es.solmevo.frmk.presentacion.operacion.Q70DefaultRouterClass";

	/** Constante donde se almacena el valor del componente. */
	private static final String COMPONENTE = "OPERACION_PRESENTACION";

	/** Sigleton de la traza. */
	private static Q70Traza tr = Q70Traza.getSingleton();

	/**
	 * Ejecutamos la clase de decisi&oacute;n sobre el ActionForward con el que salir de la
	 * operaci&oacute;n.
	 *
	 * @param aEjie
	 *            Contexto de T4-CA
	 * @param errors
	 *            Conjunto devue&eacute;lto por T4-CA con los errores producidos.
	 * @param mapping
	 *            Configuraci&oacute;n de la operaci&oacute;n.
	 * @param form
	 *            {@link ActionForm} con los datos de la operaci&oacute;n o nulo.
	 * @param request
	 *            Objeto java.servlet.http.HttpServletRequest
	 * @param response
	 *            Objeto java.servlet.http.HttpServletResponse
	 *
	 * @return ActionForward, El forward al que ha de ser redirigida la salida de la
	 *         operaci&oacute;n.
	 *
	 * @throws Exception
	 *             Cuando se produce alg&uacute;n error en la ejecuci&oacute;n del m&eacute;todo.
	 */
	protected ActionForward processForward(final Q70ContextoEJIE aEjie, final ActionErrors errors, final ActionMapping mapping,
			final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {

		if (tr.isTraceActive()) {
			tr.trace(COMPONENTE, Q70TraceLevel.INFO,
					"Llamando al método processForward de la clase de Q70ActionOIRouterDeclarativo...");
		}
		// The cast runs before the try block, so a mapping that is not a Q70PasosOPMapping fails
		// with a ClassCastException that is not wrapped in Q70OperacionDePresentacionException.
		String routerClass = ((Q70PasosOPMapping) mapping).getRouterClass();

		// Only null selects the default router. An empty string goes on to class loading and fails
		// there, inside the try block.
		if (null == routerClass) {
			routerClass = DEFAULT_ROUTER_CLASS;

			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.INFO,
						"DEFAULT_ROUTER_CLASS establecida como clase para decidir el ActionForward.");
			}
		} else {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
						new StringBuffer().append(routerClass)
								.append(" establecida como clase para decidir el ActionForward.").toString());
			}

		}

		try {
			// The router must have a public no-argument constructor and be a Q70DefaultRouterClass
			// or a subclass. A class of any other type fails on this cast and is wrapped below.
			final Q70DefaultRouterClass qdrc = (Q70DefaultRouterClass) applicationInstance(routerClass);

			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.INFO,
						new StringBuffer().append("Llamando al método processForward de la clase ").append(routerClass)
								.toString());
			}

			// The router gets only the context, the errors and the mapping. The form, request and
			// response are not passed, so it cannot decide from them.
			return qdrc.processForward(aEjie, errors, mapping);
		} catch (final Exception e) {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
						"Excepción recogida por Action invocador de Operación Interna con routerClass y declarativo.");
			}

			// Loading, instantiation, cast and router failures all end here, with the original
			// exception kept as the cause.
			throw new Q70OperacionDePresentacionException(this.getClass().toString(), "processForward",
					"Excepción recogida por Action invocador de Operación Interna con routerClass y declarativo.", e);
		}
	}

	/**
	 * Obtiene una instancia del objeto de application que se pasa como par&aacute;metro.
	 *
	 * @param className
	 *            Nombre de la clase.
	 * @return Object.
	 *
	 * @exception ClassNotFoundException
	 *                Si no se encuentra la clase.
	 * @exception IllegalAccessException
	 *                Si no se encuentra alguna clase necesaria para ejecutar el m&eacute;todo.
	 * @exception InstantiationException
	 *                Si no se encuentra alguna clase necesaria para ejecutar el m&eacute;todo.
	 */
	private static Object applicationInstance(final String className)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		// A new router instance is created on every call, so routers keep no state between
		// requests.
		return applicationClass(className).newInstance();
	}

	/**
	 * Obtiene una referencia a la clase de application que se pasa como par&aacute;metro.
	 *
	 * @param className
	 *            Nombre de la clase.
	 * @return Class.
	 *
	 * @exception ClassNotFoundException
	 *                Si no se encuentra la clase.
	 */
	private static Class applicationClass(final String className) throws ClassNotFoundException {

		// The context class loader is preferred so that classes of the web application are found.
		// This class's own loader is used only when the thread has none.
		final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

		return (null != contextClassLoader ? contextClassLoader
				: Q70ActionOIRouterDeclarativo.class.getClassLoader()).loadClass(className);
	}

}
