package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.infraestructura.internacionalizacion.Q70GestorMensajesi18n;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.listeners.base.Q70ListenerUtils;
import es.solmevo.frmk.presentacion.base.Q70PasosOPMapping;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.LookupDispatchAction;

/**
 * Esta clase realiza el dispatch al método correspondiente dependiendo de la
 * key seleccionada en tiempo de ejecución. Es una clase similar a
 * LookupDispatchAction.
 * 
 * La <code>key</code> es seleccionada por el parametro cuyo nombre se
 * define en la propiedad <code>parameter</code> del mapping de struts-config.
 *
 */
public abstract class Q70ActionLookupDispatchOP extends LookupDispatchAction {

	/** El componente que se usa para trazar. */
	private static final String COMPONENTE = "OPERACION_PRESENTACION";
	
	/** El singleton del Gestor de Traza. */
	private static Q70Traza tr = Q70Traza.getSingleton();  
	
    /**
     * Este método comprueba primero cual es el parametro usado para hacerle el
     * lookup. Después se obtiene el valor para ese parametro y buscar su
     * valor. Una vez obtenido el valor, lo convertimos al string con el nombre
     * del método al que realizar el dispatch y llamamos al padre.
     *
     * @param mapping El ActionMapping para este action.
     * @param form El ActionForm para mandar al padre.
     * @param request La request del cliente.
     * @param response La response para mandar al padre.
     * @return El ActionForward devuelto por el padre.
     * @throws Exception Si se produce una excepción, envuelta en una
     * Q70OperacionDePresentacionException.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
    	
        // Siempre controla todo.
        try {
        	
        	// Comprueba que exista un parametro para determinar la
        	// ejecución.
            String parameter = mapping.getParameter();
            // parameter names the request parameter whose visible text, not a method name, drives
            // the dispatch.
            if (parameter == null) {
                
                if (tr.isTraceActive())
                    tr.trace(COMPONENTE, Q70TraceLevel.ERROR, 
                    	"Falta el atributo parameter del Q70ActionLookupDispatchOP en el fichero de configuración " +
                    	"de Struts correspondiente.");
                throw new Q70OperacionDePresentacionException(this.getClass()
				        .toString(), "execute",
                		"Falta el atributo parameter del Q70ActionLookupDispatchOP en el fichero de configuración " +
                		"de Struts correspondiente.", null);     
            }
			// Traza...
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Atributo para lookupDispatch (parameter)= "
								+ parameter);
			}
			// Obtiene el ámbito de búsqueda.
	        String i18nKey = ((Q70PasosOPMapping) mapping).getI18nKey();
	        // The cast above requires the action to be configured with Q70PasosOPMapping. Any
	        // other mapping class throws ClassCastException, which is caught and wrapped at the
	        // end. i18nKey is the message scope in which the text is looked up.
	        if (null == i18nKey) {
                
                if (tr.isTraceActive())
                    tr.trace(COMPONENTE, Q70TraceLevel.ERROR, 
                    	"Falta ambito de mensajes e internacionalización. (property i18nKey)");
                throw new Q70OperacionDePresentacionException(this.getClass()
				        .toString(), "execute",
                		"Falta ambito de mensajes e internacionalización. (property i18nKey)", null);     
	        }
			// Traza...
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Ambito de mensajes en i18n = "
								+ i18nKey);
			}
	        
            // Obtiene el texto para el parametro, que es el que se usa para buscar la clave.
	        String texto2Lookup = request.getParameter(parameter);
	        // The text is read from the request, not from the form. A missing parameter stops the
	        // step before any method is chosen.
	        if (null == texto2Lookup) {
                
                if (tr.isTraceActive())
                    tr.trace(COMPONENTE, Q70TraceLevel.ERROR, 
                    	"Falta el valor de " + parameter);
                throw new Q70OperacionDePresentacionException(this.getClass()
				        .toString(), "execute",
    					"Falta el valor de " + parameter, null);     
	        }
			// Traza...
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Valor a buscar = "
								+ texto2Lookup);
			}
	        
	        // Obtenemos el idioma.
			String language = this.getLocale(request).getLanguage();
			// The language from Q70ListenerUtils, when present, overrides the one taken from the
			// Struts locale.
			String language_request = Q70ListenerUtils.getGlobalLanguage(request, COMPONENTE);
			if (null != language_request) {
				language = language_request;
			}
			// Traza...
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Idioma = "
								+ language);
			}

            // Obtengo la key.
	        String key = Q70GestorMensajesi18n.getSingleton().getKey(i18nKey, texto2Lookup, language);
	        // The text is turned back into a key using scope, text and language together, so a
	        // change in any of the three changes the lookup.
	        if (null == key) {
                
                if (tr.isTraceActive())
                    tr.trace(COMPONENTE, Q70TraceLevel.ERROR, 
                    	"No se ha encontrado la clave para el ámbito " + i18nKey + ", texto " + texto2Lookup + 
                    	" e idioma " + language + ".");
                throw new Q70OperacionDePresentacionException(this.getClass()
				        .toString(), "execute",
                		"No se ha encontrado la clave para el ámbito " + i18nKey + ", texto " + texto2Lookup + 
                		" e idioma " + language + ".", null);     
	        }
			// Traza...
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Clave devuelta por el Gestor de mensajes e i18n ="
								+ key);
			}

			// This replaces the parent's reverse lookup through Struts message resources. The key
			// comes from Q70GestorMensajesi18n, and getKeyMethodMap, implemented by each subclass,
			// maps it to a method name. Example: text "Guardar" gives key "boton.guardar", which
			// gives method "guardar".
			String parameterValue = (String) getKeyMethodMap().get(key);

			// Por si eligen una clave incorrecta...
			if (null == parameterValue) {
                
                if (tr.isTraceActive())
                    tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, 
                    	"No se ha encontrado el nombre del método para la clave " + key);
                throw new Q70OperacionDePresentacionException(this.getClass()
				        .toString(), "execute",
                		"No se ha encontrado el nombre del método para la clave " + key, null);     
			}
			else {
	            // Llama al padre para realizar el redirect.
	            return dispatchMethod(mapping, form, request, response,
	                    parameterValue);
			}
         	   
        } catch (Exception ex) {
		    // Exceptions thrown by the dispatched method itself are wrapped here too, so a failure
		    // in a subclass method reaches the handler with this generic message.
		    throw new Q70OperacionDePresentacionException(this.getClass()
		            .toString(), "execute",
		            "Excepción recogida por Action de paso entre operaciones de presentación.", ex);
        }
    }
}
