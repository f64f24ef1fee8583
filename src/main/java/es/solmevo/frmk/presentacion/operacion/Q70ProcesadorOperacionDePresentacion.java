/*
 * Struts request processor that hands every request to Q70LogicaOperacionDePresentacion, passing
 * itself as the adapter. Apart from process, getServlet and processLocale, each method only calls
 * the inherited RequestProcessor step, making those protected steps public so the logic object can
 * run them in its own order. The only state involved is the servlet field inherited from
 * RequestProcessor.
 */
package es.solmevo.frmk.presentacion.operacion;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.listeners.base.Q70ListenerUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.RequestProcessor;
import org.apache.struts.config.ForwardConfig;

/**
 * Request processor de Struts de los módulos de operación de presentación
 * (<code>&lt;controller processorClass&gt;</code> del struts-config del
 * módulo). Cada petición la procesa <code>Q70LogicaOperacionDePresentacion</code>,
 * que usa esta clase como adaptador para los pasos estándar de Struts.
 */
public class Q70ProcesadorOperacionDePresentacion extends RequestProcessor
		implements Q70AdaptadorLogicaOperacionDePresentacion {

	/**
	 * Procesa la petición con la lógica de operación de presentación.
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// A new logic object is built for each request, so per-request state stays off this
		// processor, which Struts reuses across requests of the module.
		try {
			new Q70LogicaOperacionDePresentacion(this).process(request, response);
		} catch (Q70FrameworkException e) {
			// Only Q70FrameworkException is wrapped, keeping it as the cause; IOException and
			// ServletException from the logic pass through unchanged.
			throw new ServletException(e);
		}
	}

	/**
	 * Exposes the inherited protected servlet field, which is null until Struts initialises the
	 * processor.
	 */
	public ActionServlet getServlet() {
		return servlet;
	}

	public HttpServletRequest processMultipart(HttpServletRequest request) {
		return super.processMultipart(request);
	}

	public String processPath(HttpServletRequest request, HttpServletResponse response) throws IOException {
		return super.processPath(request, response);
	}

	/**
	 * Locale de Struts: el del navegador, o el idioma que resuelve
	 * <code>Q70ListenerUtils</code> desde el contexto de la operación.
	 */
	public void processLocale(HttpServletRequest request, HttpServletResponse response) {
		// The Struts locale is set first, so the framework language step below runs after it.
		super.processLocale(request, response);
		// request.getSession() creates a session if none exists, so this check never sees a null
		// session.
		if (null != request.getSession().getAttribute("contexto")) {
			// The returned language is discarded; only the side effects of the call matter here.
			Q70ListenerUtils.getGlobalLanguage(request, null);
		}
	}

	public void processNoCache(HttpServletRequest request, HttpServletResponse response) {
		super.processNoCache(request, response);
	}

	public void processContent(HttpServletRequest request, HttpServletResponse response) {
		super.processContent(request, response);
	}

	/**
	 * Returning false tells the caller to stop processing the request.
	 */
	public boolean processPreprocess(HttpServletRequest request, HttpServletResponse response) {
		return super.processPreprocess(request, response);
	}

	/**
	 * May return null, after the inherited step has already written an error response, when no
	 * mapping matches the path.
	 */
	public ActionMapping processMapping(HttpServletRequest request, HttpServletResponse response, String path) throws IOException {
		return super.processMapping(request, response, path);
	}

	/**
	 * A false result means access was refused and a response has already been sent.
	 */
	public boolean processRoles(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping)
			throws IOException, ServletException {
		return super.processRoles(request, response, mapping);
	}

	public ActionForm processActionForm(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping) {
		return super.processActionForm(request, response, mapping);
	}

	public void processPopulate(HttpServletRequest request, HttpServletResponse response, ActionForm form,
			ActionMapping mapping) throws ServletException {
		super.processPopulate(request, response, form, mapping);
	}

	public boolean processValidate(HttpServletRequest request, HttpServletResponse response, ActionForm form,
			ActionMapping mapping) throws IOException, ServletException {
		// A false result means validation failed and the request has been sent to the mapping's
		// input.
		return super.processValidate(request, response, form, mapping);
	}

	public boolean processForward(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping)
			throws IOException, ServletException {
		// A false result means the mapping forwarded elsewhere and no action should run.
		return super.processForward(request, response, mapping);
	}

	public boolean processInclude(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping)
			throws IOException, ServletException {
		return super.processInclude(request, response, mapping);
	}

	public Action processActionCreate(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping)
			throws IOException {
		return super.processActionCreate(request, response, mapping);
	}

	public ActionForward processActionPerform(HttpServletRequest request, HttpServletResponse response, Action action,
			ActionForm form, ActionMapping mapping) throws IOException, ServletException {
		return super.processActionPerform(request, response, action, form, mapping);
	}

	public void processForwardConfig(HttpServletRequest request, HttpServletResponse response, ForwardConfig forward)
			throws IOException, ServletException {
		super.processForwardConfig(request, response, forward);
	}
}
