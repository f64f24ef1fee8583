package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.negocio.operacioninterna.Q70FactoriaOperacionesInternas;
import es.solmevo.frmk.negocio.operacioninterna.Q70OperacionInternaError;
import es.solmevo.frmk.negocio.operacioninterna.Q70OperacionInternaErrors;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * Esta clase es una extensión de Q70ActionPasoOP, es la que realiza los pasos de la operaciones internas.
 * 
 */
public abstract class Q70ActionOI extends Q70ActionPasoOP {
	
	/** La llave de los errores. */
    public static final String OI_ERROR_KEY = "OI_ERROR";
	
	private static final String COMPONENTE = "OPERACION_PRESENTACION";
	
    private static Q70Traza tr = Q70Traza.getSingleton();  

    /**
     * Este método ejecuta los pasos de la operación interna.
     * El objetivo de este método es hacer suficiente genérico el paso
     * sobre una operación.
     * <p>
     * Si las operaciones internas devuelven errores, éstos se meten en la
     * variable <code>errors</code> para devolverlos al cliente debidamente mapeados. 
     *
     * @param ejie El acceso al Contexto Ejie.
     * @param errors Para meter los posibles errores.
     * @param mapping El ActionMapping.
     * @param form El ActionForm del paso entre operaciones.
     * @param request La request del cliente.
     * @param response La response para enviar al cliente, formulario.
     * @throws Exception Si se produce una excepción se debe manejar en un nivel superior.
     */
	protected void processOP(Q70ContextoEJIE ejie, ActionErrors errors,
            ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        
        // Exceptions from processOI and from the error mapping below are wrapped together by the
        // catch.
        try {
            // El método a utilizar por la clase extendida.
			if (tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Llamando al método processOI de la clase de Q70ActionOI...");
            // A null result means no errors, and errors is left untouched.
            Q70OperacionInternaErrors opInternaErrors  = processOI(ejie, mapping, form, request, response);
            // Se devuelven los errores.
            if (opInternaErrors != null) {
            	// Traza...
    			if (tr.isTraceActive())
    				tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Mapeando errores de negocio a errores de presentación.");
            	Q70OperacionInternaError opInternaError;
            	// The Iterator is raw and each element is cast. An element of another type throws
            	// ClassCastException, which is wrapped below.
            	for (Iterator it = opInternaErrors.get(); it.hasNext();) {
            		opInternaError = (Q70OperacionInternaError) it.next();
	                // All internal-operation errors go under the single property OI_ERROR_KEY, in
	                // the order returned. Each key becomes the message resource key and its values
	                // the placeholder arguments. errors is filled in place, since this method
	                // returns nothing.
	                errors.add(OI_ERROR_KEY, new ActionError(opInternaError.getKey(), opInternaError.getValues()));
        		}
        	}
         } catch (Exception ex) {
            throw new Q70OperacionDePresentacionException(this.getClass()
                    .toString(), "processOP",
                    "Excepción recogida por Action invocador de Operación Interna.", ex);
        }
    }

    /**
     * Método propio de cada especialización de Q70ActionOI.
     * En este método es donde se realiza el paso a través ella.
     *
     * @param ejie El acceso al contexto EJIE de la operación.
     * @param mapping El mapeo del action. Contiene toda la información de configuración.
     * @param form El ActionForm del paso entre operaciones.
     * @param request La request que se procesa, de la cual se pueden sacar
     * parámetros, atributos, etc.
     * @param response La respuesta a enviar al cliente en forma de formulario,
     * listas, menus, etc.
     * @return Un objeto Q70OperacionInternaErrors que se devuelve al caller.
     * @throws Exception Cuando se produce no se ha podido ejecutar el paso entre
     * operaciones.
     */
	protected abstract Q70OperacionInternaErrors processOI(Q70ContextoEJIE ejie,
                                    ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response)
            			throws Exception;

    /**
     * Ejecuta una operación interna dado el nombre de la operación interna.
     *
     * @param name El nombre de la operación interna.
     * @param ejie El acceso al contexto EJIE de la operación.
     * @return Los errores devueltos por la operación interna.
     * @throws Exception Si no se puede obtener o ejecutar la operación interna.
     */
	protected Q70OperacionInternaErrors executeOI(String name, Q70ContextoEJIE ejie) throws Exception {
        
        // name must match an operation known to Q70FactoriaOperacionesInternas.
        try {
            // Obtenemos la operación de negocio y la ejecutamos.
            return Q70FactoriaOperacionesInternas.getSingleton().getOperacionInterna(name).processOI(ejie);
        } catch (Exception ex) {
            // A failure to obtain the operation by name and a failure during its processOI are
            // both wrapped here, with the name in the message.
            throw new Q70OperacionDePresentacionException(this.getClass()
                    .toString(), "getOI",
                    "Excepción recogida por Action invocador de Operación Interna al obtener la Q70OperacionInternaBase: " + name + ".", ex);
        }
	}
	
}
