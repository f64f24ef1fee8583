package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.negocio.operacioninterna.Q70OperacionInternaErrors;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * Esta clase es la encargada de realizar el paso declarativo sobre las operaciones internas.
 * 
 */
public abstract class Q70ActionOIDeclarativo extends Q70ActionOI {

	/** El componente que se usa para trazar. */
	private static final String COMPONENTE = "OPERACION_PRESENTACION";
	
	/** El singleton del Gestor de Traza. */
	private static Q70Traza tr = Q70Traza.getSingleton();
	
    /**
     * Este método lo que hace es ejecutar la operación interna indicada en el
     * atributo <code>parameter</code> y devolver su resultado, implementando
     * un mecanismo de paso declarativo hacia las operaciones de negocio. 
     * 
     * @param ejie El acceso al Contexto Ejie.
     * @param mapping El mapeo de Struts donde está el action.
     * @param form El formulario del operación de presentación.
     * @param request La request con que se lanza el paso.
     * @param response La response para mandar la salida.
     * @return Un objeto Q70OperacionInternaErrors que se devuelve a la clase padre.
     * @throws Exception Si se produce una excepción se debe manejar de un nivel superior.
     */
    protected Q70OperacionInternaErrors processOI(Q70ContextoEJIE ejie, ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	// Obtiene el parametro que determina la operación a ejecutar.
    	String operacionNegocio = mapping.getParameter();
		
		// Se ejecuta la operación de negocio.
		if (null != operacionNegocio && 1 <= operacionNegocio.length()) {
			// Traza...
			if (tr.isTraceActive()) {
				// The parameter attribute holds the internal operation name, passed unchanged to
				// executeOI. A value made only of spaces passes the length check.
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Q70ActionOIDeclarativo.processOI(): " 
						+ "Llamando la operación interna: " 
						+ operacionNegocio);
			}
			
			// Se ejecuta la operación, se puede lanzar excepción desde código de negocio.
			return executeOI(operacionNegocio, ejie);
        }
        else {
        	// Reached when parameter is null or empty. The exception thrown here is wrapped again
        	// by processOP in Q70ActionOI.
        	if (tr.isTraceActive())
        		tr.trace(COMPONENTE, Q70TraceLevel.ERROR, 
                	"No se ha definido la operación interna en el atributo parameter del fichero XML de " +
                	"configuración de la operación de presentación.");
        	throw new Q70OperacionDePresentacionException(this.getClass().toString(), "processOI",
        			"No se ha definido la operación interna en el atributo parameter del fichero XML de configuración " +
        			"de la operación de presentación.", null);     
        }
    }
}
