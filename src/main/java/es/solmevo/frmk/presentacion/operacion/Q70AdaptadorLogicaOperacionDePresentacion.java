package es.solmevo.frmk.presentacion.operacion;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ForwardConfig;

/**
 * Each method is named after a step of the Struts request processor, so an implementation can take
 * over one step of handling a request while keeping the same parameters and return types.
 */
public interface Q70AdaptadorLogicaOperacionDePresentacion {
	/**
	 * The ActionServlet that owns this adapter, through which the servlet context and module
	 * configuration can be reached.
	 */
	ActionServlet getServlet();
	
	/* 
	 * Procesamiento de los datos del path. Se devuelve el path.
	 */
	public String processPath(HttpServletRequest request_Original, HttpServletResponse response) throws IOException;
	/**
	 * Unlike processPath, this declares no checked exception, so an implementation can only fail
	 * here with an unchecked exception.
	 */
	void processLocale(HttpServletRequest request_Original, HttpServletResponse response);
	/**
	 * Like processLocale, this returns nothing and throws no checked exception, so its only effect
	 * is on the request or response it is given.
	 */
	void processNoCache(HttpServletRequest request_Original, HttpServletResponse response);	
	
	/* 
	 * Procesamiento del content type de la respuesta
	 */
	void processContent(HttpServletRequest request_Original, HttpServletResponse response);
	/*
	 * Pre-procesamiento del request
	 */
	boolean processPreprocess(HttpServletRequest request, HttpServletResponse response);	
	/* 
	 * Procesamiento al hacer mapping del path con un action mapping.
	 */
	ActionMapping processMapping(HttpServletRequest request_Original, HttpServletResponse response, String path) throws IOException;
	
	/*
	 *  Procesamiento de los datos del ROL del usuario autorizado contra el mapping de la operación.
	 */		
	boolean processRoles(HttpServletRequest request_Original, HttpServletResponse response, ActionMapping mapping) throws IOException, ServletException;
	
	/*
	 * Procesamiento del action form del mapping, devolviendo el action form 
	 */
	ActionForm processActionForm(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping);
	
	/*
	 * Procesamiento del populate del action form
	 */
	void processPopulate(HttpServletRequest request, HttpServletResponse response, ActionForm form, ActionMapping mapping) throws ServletException;
	
	/**
	 * Validación programática tipo Struts
	 */
	boolean processValidate(HttpServletRequest request, HttpServletResponse response, ActionForm actionForm, ActionMapping mapping) throws IOException, ServletException;
	
	/* 
	 * Procesamiento del forward de la operacion
	 */
	boolean processForward(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping) throws IOException, ServletException;
	
	/*
	 * Procesamiento del include de la operacion
	 */	
	boolean processInclude(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping) throws IOException, ServletException;
	
	
	
	/* 
	 * Procesamiento del mapping para crear un struts action
	 */
	Action processActionCreate(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping) throws IOException;
	
	/*
	 * Ejecucion del action, devolviendo el forward
	 */
	ActionForward processActionPerform(HttpServletRequest request, HttpServletResponse response, Action action, ActionForm form, ActionMapping mapping) throws IOException, ServletException;
	
	/*
	 * Procesamiento de la configuracion del action forward
	 */
	void processForwardConfig(HttpServletRequest request, HttpServletResponse response, ForwardConfig forward) throws IOException, ServletException;		
	
	/* 
	 * Pre-procesamiento del request para hacer tratamiento de multipart
	 */
	HttpServletRequest processMultipart(HttpServletRequest request_Original);
}
