package es.solmevo.frmk.negocio.operacioninterna;

import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Servlet Java encargado de probar la implementación de una Operación Interna.
 * </p>
 */
public class Q70TestOI extends HttpServlet {

	/**
	 * <p>Crea un nuevo objeto de esta clase.
	 * </p>
	 */
	public Q70TestOI() {
		super();
	}

	/**
	 * <p>Procesa la peticion HTTP (GET o POST) y activa la operacion interna.
	 * </p>
	 * @param  request La petición HttpServletRequest.
	 * @param  response La petición HttpServletResponse.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)throws ServletException,IOException {
		
		Q70OperacionInternaBase oi = null;
		Q70ContextoEJIE datos = null;
	
		try {	
				
			Q70FactoriaOperacionesInternas factoria = Q70FactoriaOperacionesInternas.getSingleton();
			
			// Always resolves the same operation name, whatever the request carries.
			oi = factoria.getOperacionInterna("oi_01"); 
			
			// The operation receives datos, which is still null at this point.
			oi.processOI(datos);
			
		 } catch (Exception e) {
		 	// Failures are only printed, and nothing is written to the response in either case.
		 	e.printStackTrace();					
		 } 
	}
	
}
