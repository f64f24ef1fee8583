package es.solmevo.frmk.listeners.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Interfaz para generalizar los interceptor de Filtros, Servlets y Struts.</p>
 * 
 */
public interface Q70HTTPListener {
	
	/* ---------------------------------------------------------------------- */
	/* Métodos públicos de la clase 											   */
	/* ---------------------------------------------------------------------- */

	/**
	 * <p>Método para interceptar la etapa de entrada en una operación.</p>
	 */
	public void writeNavLogBegin();

	/**
	 * <p>Método para interceptar la etapa de salida en una operación.</p>
	 */
	public void writeNavLogEnd();
	
	/**
	 * <p>Método para gestionar de forma genérica las excepciones lógicas y de sistema 
	 * interceptadas por las clases que implementan esta interfaz.</p>
	 * 
	 * @param ex Excepción interceptada.
	 * @param req {@link HttpServletRequest} Objeto de petición de servlets.
	 * @param res {@link HttpServletResponse} Objeto de respuesta de servlets.
	 */
	public void catchGenericThrowables(Throwable ex, HttpServletRequest req, HttpServletResponse res);
	
}
