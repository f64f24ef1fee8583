package es.solmevo.frmk.presentacion.operacion;

import es.solmevo.frmk.control.apilamiento.Q70GestorDeApilamiento;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.logs.incidencias.Q70LogIncidencias;
import es.solmevo.frmk.infraestructura.seguridad.Q70AuthorizationException;
import es.solmevo.frmk.infraestructura.seguridad.Q70GestorSeguridad;
import es.solmevo.frmk.infraestructura.seguridad.Q70InformacionSeguridadUsuario;
import es.solmevo.frmk.infraestructura.seguridad.Q70LogonException;
import es.solmevo.frmk.infraestructura.seguridad.Q70SeguridadException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70GestorMapeador;
import es.solmevo.frmk.listeners.base.Q70ListenerUtils;
import es.solmevo.frmk.presentacion.anomala.Q70GestorDeNavegacionAnomala;
import es.solmevo.frmk.presentacion.base.Q70PasosOPMapping;
import es.solmevo.frmk.presentacion.base.Q70Workflow;
import es.solmevo.frmk.presentacion.base.Q70WorkflowContainer;
import es.solmevo.frmk.presentacion.operacion.datos.Q70ContextoOperacionDePresentacion;
import es.solmevo.frmk.presentacion.operacion.datos.Q70OPForm;
import es.solmevo.frmk.presentacion.operacion.datos.Q70OPValidatorForm;
import es.solmevo.frmk.presentacion.operacion.paso.Q70ActionPasoOP;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextosEnMemoriaManejador;
import es.solmevo.frmk.presentacion.sesiondatos.Q70HttpSesionEscuchador;
import es.solmevo.frmk.presentacion.sesiondatos.Q70SesionDatos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.util.RequestUtils;

/**
 * Generic request processing for a presentation operation. rp runs the standard Struts steps, and
 * this class adds context, workflow, security and stacking steps between them.
 */
public class Q70LogicaOperacionDePresentacion {

   private static final String COMPONENTE     = "OPERACION_PRESENTACION";
   private static final String DPTO_ANONIMO   = "anonimo"; 

   private static Q70Traza tr                     = Q70Traza.getSingleton();

	private Q70AdaptadorLogicaOperacionDePresentacion rp;

	public static final String NEXT_STATE_VIOLATION_PATH = "es.solmevo.frmk.presentacion.operacion.LogicaOperacionPresentacion.nextStateViolationPath";

	public static final String DEFAULT_OP = "_DEFAULT";

	protected Hashtable authClasses = new Hashtable();

	public static String WORKFLOW_VIOLATION_FORWARD_PREFIX = "violacionFlujo_";
	
	
	/**
	 * Construye la lógica de la clase action genérica.
	 * 
	 * @param rp Adaptador que corre el proceso genérico.
	 */
	Q70LogicaOperacionDePresentacion(Q70AdaptadorLogicaOperacionDePresentacion rp) {
		this.rp = rp;
	}
	
	/**
   * Imprime los workflows del contenedor si la traza está activa.
   * Solo para propósitos de depuración.
   * 
   * @param container El contenedor workflow.
   */
   protected void logStates(Q70WorkflowContainer container)
   {
      // The whole dump is built only while tracing is active.
      if (tr.isTraceActive()) {
         Set labels = container.getWorkflowLabels();
   
         if ( 0 == labels.size() )
         {
            tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "No se han definido workflows.");
         }
         else
         {
            StringBuffer buf = new StringBuffer(500);
            tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Workflows Definidos: ");
            Iterator itLabels = labels.iterator();
            while ( itLabels.hasNext() )
            {
               // The buffer is reused per workflow and reset first.
               buf.setLength(0);
               buf.append("  ");
               String label = (String)itLabels.next();
               buf.append(label).append(" -");
               Q70Workflow workflow = container.get(label);
               String currentState = workflow.getCurrentState();
               buf.append(" Estado Actual: ").append(currentState);
               Set nextStates = workflow.getDefinedNextStates();
               if ( null != nextStates ) {
                  buf.append(", Estados 'next' definidos: ").append(nextStates);
               }
               Set attributeNames = workflow.getAttributeNames();
               if ( null != attributeNames ) {
                  buf.append(", Nombres de atributos: ").append(attributeNames);
               }
               Set cleanupObjectNames = workflow.getCleanupObjectNames();
               if ( null != cleanupObjectNames ) {
                  buf.append(", Nombre del Cleanup action: ").append(cleanupObjectNames);
               }
               tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, buf.toString());
            }
         }
      }
   }  // end of logStates method

   
   /**
    * Actualiza el contenedor de workflows.
    * <p>
    * Los workflows con el valor "true" en sus campos "setend"
    * son eliminados del contenedor workflow.
    * <p>
    * El resto de workflows se recuperan del contenedor (o se crean si no existen
    * previamente en el contenedor) y se actualizan con el nuevo estado (si lo hay)
    * y con los estados "next" proporcionados.
    * 
    * @param request La request HTTP actual.
    * @param opMapping El "op map" asociado con la OP (Operación de Presentación) actual.
    * @param container El contenedor workflow.
    */
   protected void updateWorkflows( HttpServletRequest request, Q70PasosOPMapping opMapping, 
		   							Q70WorkflowContainer container)
   {
      Collection labels = opMapping.getWorkflows();         // Workflows asociados con una operación

      // With no workflows for the operation, the primary label is not set and the container is
      // left untouched.
      if ( 0 < labels.size() )
      {
    	  container.setPrimaryLabel( opMapping.getPrimary() );  // Workflow "primario"

    	  Iterator itLabels = labels.iterator();
    	  while ( itLabels.hasNext() )
    	  {
    		  String label = (String)itLabels.next();
            
    		  // Data from lógica de presentación:
    		  Q70PasosOPMapping.WorkflowData wfData = opMapping.getWorkflowData(label);
    		  boolean endsWorkflow   = wfData.getEndsWorkflow();
    		  String          newState     = wfData.getNewState();
    		  Set             nextStates   = wfData.getNextStates();
            
    		  if ( tr.isTraceActive() )
    		  {
                  // nextStates is dereferenced here and at 197, so getNextStates is expected never
                  // to return null.
                  if ( endsWorkflow || null != newState || ! nextStates.isEmpty() )
                  {
                	  tr.trace(COMPONENTE, Q70TraceLevel.DEBUG
                                 ,"Actualizando workflow: " + label);	
                	  if ( endsWorkflow )
                	  {
                		  tr.trace(COMPONENTE, Q70TraceLevel.DEBUG
                                    ,"  Eliminando este workflow de la session");
                	  }
                	  else {
                		  if ( null != newState )
                		  {
                			  tr.trace(COMPONENTE, Q70TraceLevel.DEBUG
                                       ,"  Poniendo el estado actual a " + newState);
                		  }
                		  if ( ! nextStates.isEmpty() )
                		  {
                			  tr.trace(COMPONENTE, Q70TraceLevel.DEBUG
                                       ,"  Poniendo los estados 'next' a " + nextStates);
                		  }
                	  }
                  }
    		  }
    		  // Ending a workflow takes precedence; newState and nextStates are ignored for it.
    		  if (endsWorkflow) {
    			  container.remove(request, label);
    		  }
    		  // Actualizamos el workflow y grabarlo en el gestor de workflows:
    		  else {
    			  // Recuperar el workflow actual o crearlo (si no existe ya en el container).
    			  Q70Workflow workflow = container.getOrCreate(label);
    			  // Hacer los cambios definidos en la lógica de presentación.
    			  if ( null != newState ) {
    				  // A null newState keeps the current state.
    				  workflow.setCurrentState(newState);
    			  }
    			  // Always replaced, so an empty set clears the previous next states.
    			  workflow.setDefinedNextStates(nextStates);
    		  }
    	  }
      }
   }
   

	/**
	 * Procesa la petición de una Operación de Presentación siguiendo
	 * el "action mapping" correspondiente: contexto, workflows, formulario,
	 * apilamiento, ejecución del action y forward final.
	 * 
	 * @param request La request HTTP actual.
	 * @param response La response HTTP actual.
	 * @throws Q70FrameworkException si ocurre una excepción en el proceso.
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) throws Q70FrameworkException {

	    try{
			// Later steps must use the request returned here, which may wrap a multipart request.
			request = rp.processMultipart(request);

			// A null path, a false preprocess result or a null mapping ends processing with
			// nothing more done here.
			String path = rp.processPath(request, response);
			if (path == null) {
				return;
			}
	
			rp.processLocale(request, response);
	
			rp.processContent(request, response);
	
			rp.processNoCache(request, response);
	
			if (!rp.processPreprocess(request, response)) {
				return;
			}
	
			ActionMapping mapping = rp.processMapping(request, response, path);
			if (mapping == null) {
				return;
			}

		      // Completamos la información de trazas:
		      Q70ListenerUtils.finalPrepareLogData( request, COMPONENTE );
		      
		      // Apuntes del action mapping
		      Q70PasosOPMapping opMapping = null;
		      // The mapping must come from action-mappings declared with type Q70PasosOPMapping.
		      try { 
		         opMapping = (Q70PasosOPMapping)mapping;
		      } catch( ClassCastException e ) {
		         // UnavailableException is a ServletException, so this error goes through the
		         // root-cause handler below and is reported wrapped in
		         // Q70OperacionDePresentacionException.
		         throw new UnavailableException( 
		            "Este action mapping no es una subclase de Q70PasosOPMapping.\n"
		            + "Falta esta l\u00ednea en el struts-config correspondiente:\n"
		            + "<action-mappings type='" + Q70PasosOPMapping.class.getName() + "'>" );
		      }
		
		      // Recuperar el workflow container.
		      // Coger el contenedor workflow del Http Session. 
		      // Crearlo en el Http Session si no existiera todavía.
		      HttpSession session  = request.getSession();
		      // The container instance is the lock for the block below, so only requests that get
		      // the same instance are serialized.
		      Q70WorkflowContainer container = Q70WorkflowContainer.get(session);
		      
		      //Comprobacion de doble click
		      if (!Q70GestorDeNavegacionAnomala.getInstance().processDobleClick(opMapping,request,response)) {
		         // La petición en curso contestará en esta respuesta: se espera a que lo haga
		         for (int i = 0; i < 200 && !response.isCommitted(); i++) Thread.sleep(50);
		         // Reached when processDobleClick refuses the request. Before this, the thread
		         // waits up to 200 × 50 ms = 10 s for the response to be committed. It returns
		         // whether or not that happened; an InterruptedException from the sleep goes to
		         // the generic Exception handler.
		         return;
		      }
		      
		      
		      // Sincronizar los cambios en el workflow container
		       // para asegurarse de que no se ocasiona una corrupcion al procesar peticiones concurrentes.
		         synchronized( container )
		         {
		        	//si ha sido devuelta una response se para el flujo
		 			if (response.isCommitted()) {
		 				// Checked again once the lock is held. If the response was committed while
		 				// this thread waited on the container, nothing else is written.
		 				return;
		 			}
		            // Trazar los workflows definidos:
		            logStates(container);
		            
			      // Comprobar si se ha producido una ruptura de flujo
		         if (!Q70GestorDeNavegacionAnomala.getInstance().processRupturaFlujo(rp,opMapping,container,request,response)) {
		            return;
		         }
		            
					// Realizar las comprobaciones de roles
					if (!rp.processRoles(request, response, mapping)) {
						// Roles are checked before any context or workflow change.
						return;
					}

		            // Procesar los datos del contexto de la operacion
		            if (!processContext(request, mapping, opMapping)) {
		               return;
		            }
		            
		            // Al mismo tiempo, actualizamos el workflow container con los datos de estado
		            //    proporcionados por la lógica de presentación.
		            updateWorkflows(request,opMapping,container);	
		            
		         ActionForm form = rp.processActionForm(request, response, mapping);
		
		         rp.processPopulate(request, response, form, mapping);
		
		         if (!rp.processValidate(request, response, form, mapping)) {

		                if (tr.isTraceActive()) {
		                    tr.trace(COMPONENTE
		                               ,Q70TraceLevel.DEBUG
		                               ,"El formulario " + form.getClass() 
		                               + " no satisface las validaciones asignadas."
		                               + " Dejando la siguiente marca en la request: [" 
		                               + "$$$frmk_formValidationErrorKey$$$" + "=true] ...");            	
		                }
		                // Dejar la siguiente marca en la request para que el JSP pueda pintarse correctamente 
		                // (lo más común es volver al JSP origen tras un "validate" erroneo):
		                request.setAttribute("$$$frmk_formValidationErrorKey$$$", new Boolean("true"));
		                // Cleared on this exit, as in the exception handlers. The other early
		                // returns inside the block leave the mark as it is.
		                Q70GestorDeNavegacionAnomala.getInstance().cleanDobleClick(request);

		                return;
		            }
		            // El formulario ha sido procesado y validado:
		            if ( null != form ) {
		               // Si corresponde a un form de operación de presentación: 
		               if (tr.isTraceActive()) {
		                  // Checked before Q70OPForm, so a form that is both is traced with the
		                  // validator message.
		                  if (form instanceof Q70OPValidatorForm) {
		                      tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, 
		                         "Formulario de operación de presentación (con validator):\n" 
		                         + form.toString());
		                  } else if (form instanceof Q70OPForm) {
		                      tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, 
		                         "Formulario de operación de presentación:\n" 
		                         + form.toString());
		                  }
		               }
		               // Traspasar los datos del formulario al contexto EJIE.
		               if (!mappingFormToContext(session, form)) {
		            	   return;
		               }
		            }
		            // Mapear los datos del contexto de acuerdo con el atributo "mapa" de la operación.
		            // Actualizar los atributos tal y como indica el atributo "erase" de la operación.
		            processMapeoContexto(opMapping, session);
		            processInicializacionContexto(opMapping, session);

		            // Procesar el apilamiento.
					if (!Q70GestorDeApilamiento.getSingleton().processApilamiento(request, response, opMapping, null, rp.getServlet())) {
						return;
					}
		
					if (mapping.getForward() != null && tr.isTraceActive()) {
						tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Entra por atributo <forward> = " + mapping.getForward());
					}

					// A false result means the mapping's forward handled the request and no action
					// is executed.
					if (!rp.processForward(request, response, mapping)) {
						if (tr.isTraceActive()) {
							tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Sale por atributo <forward> = " + mapping.getForward());
						}
						return;
					}
		
					if (mapping.getInclude() != null && tr.isTraceActive()) {
						tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Entra por atributo <include> = " + mapping.getInclude());
					}

					// Same as forward: a false result means the include handled the request.
					if (!rp.processInclude(request, response, mapping)) {
						if (tr.isTraceActive()) {
							tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Sale por atributo <include> = " + mapping.getInclude());
						}
						return;
					}
		
					Action action = rp.processActionCreate(request, response, mapping);
					if (action == null) {
						return;
					}

					if (tr.isTraceActive()) {
						tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Procesando Action (Paso de OP): " + action.getClass().toString());
					}

					// Actions that are not Q70ActionPasoOP get the double-click mark cleared
					// before they run. For Q70ActionPasoOP the mark stays until after
					// processActionPerform.
					if (!(action instanceof Q70ActionPasoOP)) {
						Q70GestorDeNavegacionAnomala.getInstance().cleanDobleClick(request);
					}
					// Ejecucion del action:
					ActionForward forward = rp.processActionPerform(request, response, action, form, mapping);

					// If a duplicate request left its response registered, the forward is written
					// to that response instead of the one passed to this call. The mark is cleared
					// before writing.
					HttpServletResponse res = Q70GestorDeNavegacionAnomala.getInstance().getDobleClickResponse(request);
					if (res != null) {
						if (!response.equals(res) && tr.isTraceActive()) {
							tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Cambiando response de la primera petición por el de la última (tratamiento del doble click).");
						}
						Q70GestorDeNavegacionAnomala.getInstance().cleanDobleClick(request);
						rp.processForwardConfig(request, res, forward);
					} else {					 
					rp.processForwardConfig(request, response, forward);
			         }
			      }      
			   } catch (ServletException e) { 
					// Cleared on every exception, before the cause is looked up.
					Q70GestorDeNavegacionAnomala.getInstance().cleanDobleClick(request);    
			      // Intentar recuperar la causa original de la excepción:
			      Throwable cause = e.getRootCause();

			      boolean encontrada = false;
			      // Walks nested ServletException root causes until the first
			      // Q70FrameworkException. Example: ServletException → ServletException →
			      // Q70FrameworkException wraps the framework exception. A chain ending in
			      // anything else wraps the outer e.
			      while ( null != cause && ! encontrada ) {
			         if ( cause instanceof Q70FrameworkException ) {
			            encontrada = true;
			         } else if ( cause instanceof ServletException ) {
			            cause = ((ServletException)cause).getRootCause();
			         } else {
			            cause = null;
			         }
			      }
			      if (encontrada) {	            
			         throw new Q70OperacionDePresentacionException( getClass().toString(), "process"
	                  			, "Excepcion recogida.", cause );
			      } else {
			         throw new Q70OperacionDePresentacionException( getClass().toString(), "process"
	                  			, "Excepcion recogida.", e );
			      }
	        } catch (Exception e) {
						// Anything that is not a ServletException is wrapped as it is, including
						// InterruptedException from the double-click wait.
						Q70GestorDeNavegacionAnomala.getInstance().cleanDobleClick(request);
            throw new Q70OperacionDePresentacionException( getClass().toString(), "process"
                  			, "Excepcion recogida.", e );
	       }
	    
	}

	
	/**
	 * Procesa el contexto de la operacion de presentacion.
	 * 	 
	 * @param request
	 * @param mapping - action mapping.
	 * @param opMapping - op map.
	 * @return true si el contexto se ha procesado.
	 * @throws Q70FrameworkException si ocurre alguna excepción en el proceso.
	 */
	protected boolean processContext(HttpServletRequest request, ActionMapping mapping, Q70PasosOPMapping opMapping) throws Q70FrameworkException {
		
		String etiqueta = null;
		String idContexto = null;

		boolean isMismoContexto = false;

		try{
			// etiqueta names the current step for the error message if something fails.
			etiqueta = "Recuperando contextocontexto";

	         // Recuperar el contexto de sesion de la sesion Http:
	         // (solo podria ser NULL en la primera operacion de la sesion.)
			Q70SesionDatos sesionDatos = Q70SesionDatos.getSingleton();
			HttpSession session = request.getSession();
			Q70ContextoEJIE contextoEJIE = (Q70ContextoEJIE) session.getAttribute("contexto");
			 
			//Recuperamos el nombre de la aplicacion del contexto
			String aplicacion = request.getSession().getServletContext().getInitParameter("aplicacion");  

			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE,Q70TraceLevel.DEBUG, "Aplicación = " + aplicacion);
			}	         
			// The module prefix identifies the operation, for example "/alta". The default module
			// has an empty prefix, which maps to DEFAULT_OP.
			String idOperacion = mapping.getModuleConfig().getPrefix();
			if ( 0 == idOperacion.length() ) {
					idOperacion = Q70LogicaOperacionDePresentacion.DEFAULT_OP;
			}

			if (null == contextoEJIE) {

				if (tr.isTraceActive()) {
					tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Nueva Operación: |-> " + idOperacion + " (nuevo contexto)");
				}

				//si se trata de la primera operacion de la sesion
				etiqueta = "inicializar contextos";
				contextoEJIE = processInicializacionContextos(aplicacion,idOperacion,contextoEJIE,mapping,request);

	         	etiqueta = "procesar autorización";
				processFuncionAutorizacion(request, aplicacion, idOperacion, contextoEJIE);

			} else {
				// ya existe un contexto en la sesion

				idContexto = contextoEJIE.getIdContexto();

				if (tr.isTraceActive()) {
					tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Operación de Presentación: " + idContexto + " -> " + idOperacion);
				}

				if (idContexto.equals(idOperacion)) {
					// la operacion asociada al contexto es identica a la operacion para la que se esta invocando la accion 
					if (tr.isTraceActive()) {
						tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Estamos dentro de la misma operación (mismo contexto)");
					}
					// In the same context nothing is rebuilt, authorization is not checked again
					// and the session attribute is not rewritten.
					isMismoContexto = true;
						
				} else {
					// distinta operacion en el contexto
					if (tr.isTraceActive()) {
						tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Cambio de operación (cambio de contexto)");
					}	

					// Si los contextos globales eran anonimos y la operacion requiere autorizacion, se reconstruyen
					if (!esValidoContextoAnonimo(request, contextoEJIE, idOperacion)) {

		         			if (tr.isTraceActive()) {
		                		tr.trace(COMPONENTE, Q70TraceLevel.INFO,"Reconstruimos los contextos globales.");
							}
							etiqueta = "reconstruir contextos";
							contextoEJIE = processInicializacionContextos(aplicacion,idOperacion,contextoEJIE,mapping,request);

					} else {

						etiqueta = "añadir contexto";
						List contextos = sesionDatos.getListaContextos(contextoEJIE);
						Q70ContextoEJIE contextoOperacion = sesionDatos.crearContextoOperacion(getEstructuraDeContexto(mapping), idOperacion);
						contextoEJIE = sesionDatos.addListaContextos(contextoOperacion, contextos);
					}
					// Authorization is checked on every change of operation, both after a rebuild
					// and after adding a context.
					etiqueta = "procesar autorización";
					processFuncionAutorizacion(request, aplicacion, idOperacion, contextoEJIE);
				}
		         
			} 
			
			
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "CONTEXTO:\n" + contextoEJIE.toString());
			}
			
			if (!isMismoContexto) {
			    
					// Only written when the context was created or replaced. In the same-context
					// case the session already holds this object.
					session.setAttribute("contexto",contextoEJIE);

					// Creacion de contexto SessionBindingListener
					if (session.getAttribute("contextoEscuchador") ==null){
					   session.setAttribute("contextoEscuchador", new Q70HttpSesionEscuchador());
					}
					
			}
					
			etiqueta = "procesar apilamiento";

			// Marca el inicio para la gestión de la lógica de presentación
     		Q70GestorDeApilamiento.getSingleton().processApilamiento(request,null,opMapping,contextoEJIE,null);
			
		} catch (Exception e) {
			// Exceptions from the steps above, including authorization and logon errors already
			// wrapped by processFuncionAutorizacion, are wrapped once more with the step name kept
			// in etiqueta.
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "ERROR al " + etiqueta);
			}
			throw new Q70OperacionDePresentacionException(getClass().toString(), "processContext", "ERROR al " + etiqueta, e);
		}
		return true;
	}
	
	
	/**
	 * Mapea los datos del formulario.
	 * 	 
	 * @param session
	 * @param form  un form de una operacion de presentacion.
	 * @return true si se han mapeado los datos.
	 * @throws Q70FrameworkException si ocurre alguna excepción en el proceso.
	 */

	protected boolean mappingFormToContext(HttpSession session, ActionForm form) throws Q70FrameworkException{

		try{
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Mapeando datos del Form de Entrada al Contexto....");
			}

			Q70ContextoEJIE contextoEJIE = (Q70ContextoEJIE) session.getAttribute("contexto");
			// The form must be a DynaBean, otherwise the cast fails and is wrapped. The context is
			// present because processContext has stored it in the session before this is called.
			Q70GestorMapeador.getSingleton().mapObjects("todas", (DynaBean) form, contextoEJIE);
			session.setAttribute("contexto",contextoEJIE);
			
		} catch (Exception e) {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "ERROR mapeando datos del Form de Entrada al Contexto.");
			}
			throw new Q70OperacionDePresentacionException(getClass().toString(), "processContext", "ERROR mapeando datos del Form de Entrada al Contexto.", e);
		}
		return true;
	}
	
	
	/**
	 * Recupera la estructura contexto de sesion de operacion.
	 * 	 
	 * @param mapping
	 * @return Q70ContextoOperacionDePresentacion
	 * @throws Q70FrameworkException si ocurre alguna excepción en el proceso.
	 */
	 protected Q70ContextoOperacionDePresentacion getEstructuraDeContexto(ActionMapping mapping) throws Q70FrameworkException {

		 DynaActionFormClass dynaClass = null;
		 Q70ContextoOperacionDePresentacion estructuraContexto = null;
		 
		 try {
		       // The module must declare form-bean "contextoOP", whose instance casts to
		       // Q70ContextoOperacionDePresentacion. Every call builds a new instance.
		       dynaClass = DynaActionFormClass.createDynaActionFormClass(mapping.getModuleConfig().
		                                                                 findFormBeanConfig("contextoOP"));
		       estructuraContexto = (Q70ContextoOperacionDePresentacion)dynaClass.newInstance();
		       if (tr.isTraceActive()) {
		           tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, 
		              "Contexto de operación de presentación:\n" 
		              + estructuraContexto.toString() );
		       }
		       
		   } catch (Exception e) {
		         if (tr.isTraceActive()) {
		            tr.trace(COMPONENTE
		            ,Q70TraceLevel.ERROR
		            ,"Error al recuperar la estructura de contexto.\n" 
		                  + "Posiblemente no esté definido en el struts-config correspondiente.\n"  
		                  + "<form-bean name='contextoOP'" 
		                  + " type='es.solmevo.frmk.presentacion.operacion.Q70ContextoOperacionDePresentacion'>");
	            }
	            throw new Q70OperacionDePresentacionException(getClass().toString(), "execute"
                     , "Error al recuperar la estructura de contexto.", e);
	       }
		 return estructuraContexto;
	 }
	 
	
	/**
	 * Procesa la autorizacion de acceso al recurso solicitado a traves de la opcion de menu.
	 * 	 
	 * @param request
	 * @param aplicacion - nombre de la aplicacion.
	 * @param idOperacion - id de la operacion de presentación.
	 * @param contextoEJIE - contexto EJIE.
	 * @throws Q70FrameworkException si ocurre alguna excepción en el proceso.
	 */

	protected void processFuncionAutorizacion(HttpServletRequest request, String aplicacion, String idOperacion,
			Q70ContextoEJIE contextoEJIE) throws Q70FrameworkException {

		Q70DatosOPConfig opData = null;
		String funcionAutorizacion = null;

	    if (tr.isTraceActive()) {
	        tr.trace(COMPONENTE
	           ,Q70TraceLevel.DEBUG
	           ,"Comprobando autorización para ejecutar la Operación de Presentación " + idOperacion);
	    }
		try{  
			// Recuperamos el informacion de la operacion del contexto de la aplicacion:
			opData = (Q70DatosOPConfig)request.getSession().getServletContext().getAttribute(
					Q70DatosOPPlugIn.DATOSOP_KEY + idOperacion);
			           
			if ( null != opData ) {
			   funcionAutorizacion = opData.getFuncionAutorizacion();
			}
			if ( null == funcionAutorizacion ) {
			   // Cuando no se ha definido ninguna funcion de autorizacion asociada
			   //    con el action mapping, entonces el usuario no requiere ninguna autorizacion
			   //    (no hay ninguna restriccion por funcion de autorizacion).
			   // El objeto "informacion de seguridad de usuario" no es necesario por ahora.
			   if (tr.isTraceActive()) {
			      tr.trace(COMPONENTE
			        ,Q70TraceLevel.INFO
			        ,"La operación de presentación " + idOperacion + " no tiene función de autorización (no requiere logon).");
			   }
			} else {	        	
			   // La operacion de presentacion tiene asociada una funcion de autorizacion.
			   if (tr.isTraceActive()) {
			      tr.trace(COMPONENTE
			        ,Q70TraceLevel.DEBUG
			        ,"Función de autorización para la Operación de Presentación " + idOperacion + ": "
			           + funcionAutorizacion);
				      }

				      // Obtener la información de seguridad del Usuario guardada en el contexto
				      // o crear una nueva para el usuario actual:
				Q70InformacionSeguridadUsuario secUserInfo = null;
				// The security info is cached in the context under "informacionSeguridadUsuario"
				// and created only on first need.
				if ( null == contextoEJIE.get("informacionSeguridadUsuario") ) {
				    if (tr.isTraceActive()) {
				          tr.trace(COMPONENTE, Q70TraceLevel.INFO, 
				               "No existe Informacion de seguridad de usuario.");
				         }

				 // Inicializar una nueva instancia de informacion de seguridad del usuario:
				 secUserInfo = crearInformacionSeguridadUsuario(request,idOperacion);

				 // crear el atributo "informacion de seguridad de usuario" en el contexto de usuario:
				 contextoEJIE.set("informacionSeguridadUsuario", secUserInfo);
				 
				 if (tr.isTraceActive()) {
				         tr.trace(COMPONENTE
				         ,Q70TraceLevel.DEBUG
				         ,"Información de seguridad de usuario cargada en Contexto de Usuario");
				 }
				} else {
				    if (tr.isTraceActive()) {
				          tr.trace(COMPONENTE, Q70TraceLevel.INFO
				             , "Existe Informacion de seguridad de usuario en el Contexto de Usuario.");
				         }

				    // recuperar la información de seguridad del usuario del objeto Contexto de usuario:
				    secUserInfo = (Q70InformacionSeguridadUsuario) contextoEJIE.get("informacionSeguridadUsuario");
				    if (tr.isTraceActive()) {
				          tr.trace(COMPONENTE, Q70TraceLevel.DEBUG
				              , "Información de seguridad de usuario recuperada del Contexto de Usuario");
				            }
				}
				// Comprobar si el objeto "informacion de seguridad de usuario"
				//    está correctamente inicializado (de acuerdo con el GestorSeguridad actual).
				//    Si no lo estuviera, reinicializamos los datos.
				if ( ! Q70GestorSeguridad.getSingleton().isInitialized(secUserInfo) ) {
				  
					if (tr.isTraceActive()) {
					   tr.trace(COMPONENTE, Q70TraceLevel.INFO
					      , "Reconstruyendo la Informacion de seguridad de usuario por no estar inicializado.");
						}

					// Reinicializar los datos
					Q70GestorSeguridad.getSingleton().rebuildUserSecurityInfo(secUserInfo, request);
				}
				if (tr.isTraceActive()) {
				    tr.trace(COMPONENTE, Q70TraceLevel.DEBUG
				            , "Informacion de seguridad de usuario:" + secUserInfo.toString()); 
				        }
				try {
				      // Comprobar si el usuario tiene autorización para la funcion de la operacion.
				      Q70GestorSeguridad.getSingleton().checkAuthorization(secUserInfo
				            ,aplicacion, funcionAutorizacion);
				} catch (Q70LogonException e) {
					// The full request URL, so the logon page can return the user to this
					// operation.
					String returnUrl = RequestUtils.requestURL(request).toString();
				    if (tr.isTraceActive()) {
				          tr.trace(COMPONENTE
				             ,Q70TraceLevel.ERROR
				             ,"El usuario ha sido desconectado durante la Operación de Presentación " + idOperacion);
				          tr.trace(COMPONENTE
				             ,Q70TraceLevel.ERROR
				             ,"URL de regreso tras reenvío a Página de Logon = " + returnUrl);
					}
					// A new Q70LogonException is built instead of modifying e, and the return URL
					// is set on the copy. The outer catch below still wraps it, so callers see it
					// only as the cause.
					e = new Q70LogonException(e.getClase(),e.getMetodo(),e.getMessage(),e.getThrowable());
					e.setRetPath( returnUrl );
				    if (tr.isTraceActive()) {
				          tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "[Q70LogonException]= Componente : "
				             + e.getComponente() + " Clase : " + e.getClase() + " Metodo : " + e.getMetodo()
				             + " Q70Mensaje : " + e.getMessage() + " URL vuelta : " + e.getRetPath());
				          tr.trace(COMPONENTE
				             ,Q70TraceLevel.ERROR
				             ,"URL de regreso tras reenvío a Página de Logon = " + returnUrl);
				      }
					throw e;
				} catch (Q70AuthorizationException e) {
				    if (tr.isTraceActive()) {
				          tr.trace(COMPONENTE
				             ,Q70TraceLevel.ERROR
				             ,"El usuario no tiene autorización para la Operación de Presentación " + idOperacion);
				      }
					// Disparar una excepcion: "no autorizado".
					throw new Q70AuthorizationException( getClass().toString(),	"processFuncionAutorizacion"
		                                      , "El usuario no tiene autorización para la Operación de Presentación  " 
		                                        + idOperacion, null );

				} catch (Q70SeguridadException e) {
				    if (tr.isTraceActive()) {
				          tr.trace(COMPONENTE
				             ,Q70TraceLevel.ERROR
				             ,"Error al comprobar si usuario no tiene autorización para la Operación de Presentación "
				              + idOperacion);
				      }
					throw new Q70OperacionDePresentacionException( getClass().toString(),
	                              			  "processFuncionAutorizacion",
	                              			  "Error al comprobar si usuario no tiene autorización para la Operación de Presentación "
					                          + idOperacion, e );
				}
				if (tr.isTraceActive()) {
				      tr.trace(COMPONENTE, Q70TraceLevel.INFO, 
				          "El usuario tiene autorización para la Operación de Presentación " + idOperacion);
				}
			}

				} catch (Exception e) {
					// Every failure is wrapped in Q70OperacionDePresentacionException. A
					// Q70LogonException only changes the message to the "no LogOn" one and stays
					// available as the cause.
					if(!(e instanceof Q70LogonException)){
				    if (tr.isTraceActive()) {
				          tr.trace(COMPONENTE
				             ,Q70TraceLevel.ERROR
				             ,"Error al procesar la autorizacion para la Operación de Presentación "
				              + idOperacion); 

				          }
				       // Disparar la excepcion:
					   throw new Q70OperacionDePresentacionException( getClass().toString(),
	                               			  "processFuncionAutorizacion",
	                               			  "Error al procesar la autorizacion para la Operación de Presentación "
	                                          + idOperacion, e );
					}else{
						throw new Q70OperacionDePresentacionException( getClass().toString(),
	                               			  "processFuncionAutorizacion",
	                               			  "El usuario no ha realizado LogOn para la Operación de Presentación "
	                                          + idOperacion, e );
					}

		}
	}
		
	 
	/**
	 * Crea la información de seguridad de usuario.
	 * 	 
	 * @param request
	 * @param idOperacion - id de la operacion de presentación.
	 * @return informacion de seguridad de usuario.
	 * @throws Exception si ocurre algun problema en el proceso.
	 */

	protected Q70InformacionSeguridadUsuario crearInformacionSeguridadUsuario(HttpServletRequest request, String idOperacion) throws Exception {

		Q70InformacionSeguridadUsuario secUserInfo = null;
		
		try{
		
				   secUserInfo = Q70GestorSeguridad.getSingleton().createSecurityUserInfo(request);

				   if (tr.isTraceActive()) {
				         tr.trace(COMPONENTE, Q70TraceLevel.DEBUG
				             , "Información de seguridad de usuario creada =" 
				             + secUserInfo.getClass().getName());
				      }
				   
				   // Comprobar el estado de inicializacion de la informacion de seguridad del usuario.
				   boolean gsInitStatus = Q70GestorSeguridad.getSingleton().isInitialized(secUserInfo);
				   // Only traced. An uninitialized result is still returned.
				   // processFuncionAutorizacion rebuilds it afterwards;
				   // processInicializacionContextos uses it as is.
				   if ( ! gsInitStatus ) {
				       if (tr.isTraceActive()) {
				             tr.trace(COMPONENTE, Q70TraceLevel.DEBUG
				                ,"Información de seguridad no inicializada.");
				         }
				   } else {
				       if (tr.isTraceActive()) {
				             tr.trace(COMPONENTE, Q70TraceLevel.DEBUG
				                ,"Información de seguridad inicializada.");
				            }
				         }
				   
		        } catch (Exception e) {
			    if (tr.isTraceActive()) {
		            tr.trace(COMPONENTE
		               ,Q70TraceLevel.ERROR
		               ,"El usuario no ha realizado LogOn correctamente para la Operación de Presentación "
		                + idOperacion);
		         }
		         if ( e instanceof Q70LogonException ) {
		             // The return URL is set on a copy, and the copy is wrapped under the method
		             // name "processFuncionAutorizacion".
		             String returnUrl = RequestUtils.requestURL(request).toString();
		          if (tr.isTraceActive()) {
		                tr.trace(COMPONENTE
		                   ,Q70TraceLevel.ERROR
		                   ,"El usuario no ha realizado LogOn correctamente para la Operación de Presentación "
		                    + idOperacion);
		                tr.trace(COMPONENTE
		                   ,Q70TraceLevel.ERROR
		                   ,"URL de regreso tras reenvío a Página de Logon = " + returnUrl);
		         }
		             e = new Q70LogonException(((Q70LogonException)e).getClase(),
		                  ((Q70LogonException)e).getMetodo(),
		          ((Q70LogonException)e).getMessage(),
		          ((Q70LogonException)e).getThrowable() );
		             ((Q70LogonException)e).setRetPath( returnUrl );
		          if (tr.isTraceActive()) {
		                tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "[Q70LogonException]= Componente : "
		                   + ((Q70LogonException)e).getComponente() + " Clase : " + ((Q70LogonException)e).getClase()
		                   + " Metodo : " + ((Q70LogonException)e).getMetodo() + " Q70Mensaje : " + ((Q70LogonException)e).getMessage()
		                   + " URL vuelta : " + ((Q70LogonException)e).getRetPath());
		                tr.trace(COMPONENTE
		                   ,Q70TraceLevel.DEBUG
		                   ,"URL de regreso tras reenvío a Página de Logon = " + returnUrl);
		               }
		             throw new Q70OperacionDePresentacionException( getClass().toString(),
		                                       "processFuncionAutorizacion",
		                                       "El usuario no ha realizado LogOn para la Operación de Presentación "
		                                       + idOperacion, e );
		         } else {
		             throw new Q70OperacionDePresentacionException( getClass().toString(),
		                                  "processFuncionAutorizacion",
		                                      "Problemas con la creación de información de Seguridad de Usuario para la Operación de Presentación " 
		                                      + idOperacion, e );
		            }
			    }
		return secUserInfo;
	}
	
	/**
	 * Inicializa los contextos globales con los datos necesarios.
	 * 	 
	 * @param aplicacion - nombre de la aplicacion.
	 * @param idOperacion - id de la operación de presentación.
	 * @param contextoEJIE - contexto EJIE.
	 * @param mapping 
	 * @param request
	 * @return contextoEJIE - contexto inicializado EJIE.
	 * @throws Q70FrameworkException si ocurre algun problema en el proceso.
	 */

	private Q70ContextoEJIE processInicializacionContextos(String aplicacion, String idOperacion, 
			Q70ContextoEJIE contextoEJIE, ActionMapping mapping, HttpServletRequest request) throws Q70FrameworkException{
		
		String etiqueta = "crear contexto operacion";
		Q70SesionDatos sesionDatos = Q70SesionDatos.getSingleton();
		// Created before the try, so a failure here skips the cleanup below and keeps the
		// exception from getEstructuraDeContexto.
		Q70ContextoEJIE contextoOperacion = sesionDatos.crearContextoOperacion(getEstructuraDeContexto(mapping), idOperacion);
		// At most 7 contexts are added (application, group, user session, global application,
		// department, entity, technical system), or 6 without grupoAplicacion. The 6 is only an
		// initial capacity.
		List listaAuxContextos = new ArrayList(6);
		  
		// Operacion anonima (ninguna funcion de autorizacion requerida):
		// Crearemos el Contexto Global de Sesion de Usuario con un
		// usuario anonimo: {id. Usuario = anonimo, id. Dpto. = anonimo}
		String grupoAplicacion = null;
		String idUsuario = null;
		try{
	   	  	etiqueta = "crear contexto aplicacion global";
	        String idContextoAplicacionGlobal = request.getSession().getServletContext().getInitParameter("idContextoAplicacionGlobal");
	            
	        String funcionAutorizacion = null;
	        
	        Q70DatosOPConfig opData = (Q70DatosOPConfig)request.getSession().getServletContext().getAttribute(
					Q70DatosOPPlugIn.DATOSOP_KEY + idOperacion);
			           
			if ( null != opData ) {
				etiqueta = "obtener funcion autorizacion";
			   funcionAutorizacion = opData.getFuncionAutorizacion();
			}

	             
			if ( null == funcionAutorizacion ) {
			   // Cuando no se ha definido ninguna funcion de autorizacion asociada
			   //    con el action mapping, entonces el usuario no requiere ninguna autorizacion
			   //    (no hay ninguna restriccion por funcion de autorizacion).
			   if (tr.isTraceActive()) {
			      tr.trace(COMPONENTE
			        ,Q70TraceLevel.INFO
			        ,"La operación de presentación " + idOperacion + " no tiene función de autorización (no requiere logon).");
			   }
	   
		         if ( tr.isTraceActive()) {
		             tr.trace(COMPONENTE, Q70TraceLevel.INFO
		                ,"Creación de contextos globales para el usuario por defecto.");
		         }

		         etiqueta = "añadir contexto basico aplicacion " + aplicacion;
		         try {
					listaAuxContextos.add(sesionDatos.crearContexto("APLICACION",aplicacion + "_aplicacion", 
								"contexto-aplicacion.xml"));
		        } catch ( NullPointerException e ) {
		            if ( tr.isTraceActive() ) {
		               tr.trace( COMPONENTE, Q70TraceLevel.ERROR
		                  ,"Asegurese de que la ruta para el parametro 'contextoAplicacion' es correcta:\n"
		                   + "en el fichero web.xml\n"
		                   + "<param-name>contextoAplicacion</param-name>\n"
		                   + "<param-value>WEB-INF/aplic/...</param-value>\n" );
		            }
		            throw e;
		         }
		
		// Añadir el contexto de Grupo de Aplicacion, la sesion de usuario anónima,
		// la Aplicacion Global, el Departamento, la Entidad y el Sistema Tecnico.
		
		         grupoAplicacion = rp.getServlet().getServletConfig().getInitParameter("grupoAplicacion");
		         // The same constant is the anonymous user id and the anonymous department id.
		         idUsuario = DPTO_ANONIMO;
		         etiqueta = "añadir contexto grupo aplicacion " + grupoAplicacion;
		         // The group context is added only when the servlet init parameter
		         // "grupoAplicacion" exists.
		         if( null != grupoAplicacion ) {
		        		// The group context key is grupoAplicacion + idUsuario. For example
		        		// "ventas" + "anonimo" gives "ventasanonimo", read from
		        		// "/contextos/ventas_GrupoAplicacion.xml".
		        		listaAuxContextos.add( sesionDatos.crearContextoGrupoAplicacion(grupoAplicacion + idUsuario,"/contextos/" 
		        				+ grupoAplicacion + "_GrupoAplicacion.xml" ));
		         }
		         etiqueta = "crear contexto usuario " + idUsuario;
				 listaAuxContextos.add(sesionDatos.crearContextoSesionUsuario(idUsuario,"/contextos/sesionUsuario.xml"));
		         etiqueta = "crear contexto aplicacion global " + idContextoAplicacionGlobal;
				 listaAuxContextos.add(sesionDatos.getContextoGlobal("APLICACIONGLOBAL", idContextoAplicacionGlobal));
		         etiqueta = "crear contexto departamento anonimo"; 
				 listaAuxContextos.add(sesionDatos.getContextoGlobal("DEPARTAMENTO","anonimo"));
		         etiqueta = "crear contexto entidad " + rp.getServlet().getServletConfig().getInitParameter("entidad");
				 listaAuxContextos.add(sesionDatos.getContextoGlobal("ENTIDAD",rp.getServlet().getServletConfig().getInitParameter("entidad")));
		         etiqueta = "crear contexto sistema tecnico"; 
				 listaAuxContextos.add(sesionDatos.getContextoGlobal("SISTEMATECNICO",
		        		    Q70GestorArranqueConfiguracion.getGlobalProperty("SISTEMA_TECNICO")));
			
			} else{
			  // Se trata de una operación de presentacion que requiere autorizacion.
			  // Vamos a crear la informacion de seguridad de usuario necesaria
			  //    con el objetivo de inicializar los contextos.
	   
				etiqueta = "crear informacion de seguridad";
				Q70InformacionSeguridadUsuario secUserInfo = crearInformacionSeguridadUsuario(request, idOperacion);
		        	  
		         if ( tr.isTraceActive()) {
		             tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Creación de contextos globales " 
		            		 + "para el usuario " + Q70GestorSeguridad.getSingleton().getSessionId(secUserInfo));
		         }
	            	  
		         try {
		        	 etiqueta = "añadir contexto basico de aplicacion";
		        	 listaAuxContextos.add(sesionDatos.crearContexto("APLICACION"
		        		,aplicacion + "_aplicacion", "contexto-aplicacion.xml"));
		        } catch ( NullPointerException e ) {
		            if ( tr.isTraceActive() ) {
		               tr.trace( COMPONENTE, Q70TraceLevel.ERROR
		                  ,"Asegurese de que la ruta para el parametro 'contextoAplicacion' es correcta:\n"
		                   + "En el web.xml\n"
		                   + "<param-name>contextoAplicacion</param-name>\n"
		                   + "<param-value>WEB-INF/configuradores/aplicacion/contexto-aplicacion.xml</param-value>\n" );
		            }
		            throw e;
		         }
		
		         etiqueta = "obtener identificador usuario";
		         grupoAplicacion = rp.getServlet().getServletConfig().getInitParameter("grupoAplicacion");
		         // The security session id is the user id for both the user-session and group
		         // contexts.
		         idUsuario = Q70GestorSeguridad.getSingleton().getSessionId(secUserInfo);
		         if( null != grupoAplicacion ) {
		        	 etiqueta = "crear y añadir contexto grupo aplicacion " + grupoAplicacion;
		        	 listaAuxContextos.add(sesionDatos.crearContextoGrupoAplicacion(grupoAplicacion + idUsuario,"/contextos/" 
		        			 + grupoAplicacion
		        			 + "_GrupoAplicacion.xml" ));
		         }
		         etiqueta = "crear y añadir contexto sesion usuario " + idUsuario;
		         listaAuxContextos.add(sesionDatos.crearContextoSesionUsuario(idUsuario,"/contextos/sesionUsuario.xml"));
		         etiqueta = "crear y añadir contexto aplicacion global " + idContextoAplicacionGlobal;
		         listaAuxContextos.add(sesionDatos.getContextoGlobal("APLICACIONGLOBAL", idContextoAplicacionGlobal));
		         etiqueta = "obtener departamento ";
		         String departamento = Q70GestorSeguridad.getSingleton().getSessionOrganization(secUserInfo);
		         etiqueta = "crear y añadir contexto departamento " + departamento; 
		         // A failure loading the user's department does not abort initialization. It is
		         // logged to the incidence log when that log is enabled, and the anonymous
		         // department is used instead.
		         try{
		        	 listaAuxContextos.add(sesionDatos.getContextoGlobal("DEPARTAMENTO",departamento));
		         } catch( Exception e ) {
		            // The anonymous-department hint is added to etiqueta so the trace names the
		            // fallback.
		            etiqueta = etiqueta.concat(" - suponemos contexto anonimo");
		            if ( tr.isTraceActive() ) {
		               tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
		                  "ERROR al " + etiqueta + " Procedemos a utilizar el departamento anonimo ");
		            }
		            
		            // antes de cargar el contexto del departamento 'anonimo' registramos el error
		            // en el log de incidencias.
		            Q70LogIncidencias incidenceLogger = Q70LogIncidencias.getSingleton();
		            if ( incidenceLogger.isEnabled()) {
		               incidenceLogger.log( e, COMPONENTE );
		            }

		            // si no se ha podido obtener el contexto del departamento del usuario
		            // se utiliza el departamento anonimo.
		            listaAuxContextos.add(sesionDatos.getContextoGlobal("DEPARTAMENTO",DPTO_ANONIMO));
		         }
		         etiqueta = "crear y añadir contexto entidad " + rp.getServlet().getServletConfig().getInitParameter("entidad");
		         listaAuxContextos.add(sesionDatos.getContextoGlobal("ENTIDAD",rp.getServlet().getServletConfig().getInitParameter("entidad")));
		         etiqueta = "crear y añadir contexto sistema tecnico"; 
		         listaAuxContextos.add(sesionDatos.getContextoGlobal("SISTEMATECNICO",
		        		    Q70GestorArranqueConfiguracion.getGlobalProperty("SISTEMA_TECNICO")));
			 }

		} catch( Exception e ) {
		     if ( tr.isTraceActive() ) {
		         tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "ERROR al " + etiqueta);
		      }
		     // Any failure removes the session-user and application-group contexts registered
		     // under this user id before the exception is thrown.
		     Q70ContextosEnMemoriaManejador.removeContexto("SESIONUSUARIO",idUsuario);
		     Q70ContextosEnMemoriaManejador.removeContexto("GRUPOAPLICACIONES",grupoAplicacion + idUsuario);
		     throw new Q70OperacionDePresentacionException( getClass().toString(), 
                   "processInicializacionContextos", "ERROR al " + etiqueta , e );
			}
		return sesionDatos.addListaContextos(contextoOperacion, listaAuxContextos);
	}

	/**
	 * Indica si el contexto es valido o no (anonimo).
	 * 	 
	 * @param request
	 * @param contextoEJIE - contexto EJIE.
	 * @param idOperacion - id de la operación de presentación.
	 * @return boolean indicando si el contexto es válido o no 
	 * @throws Q70FrameworkException si ocurre algun problema en el proceso.
	 */

	private boolean esValidoContextoAnonimo(HttpServletRequest request, Q70ContextoEJIE contextoEJIE, String idOperacion) 
		throws Q70FrameworkException{                     
		
		boolean isValido = true;
		
		try {
		   if ( tr.isTraceActive() ) {
		       tr.trace( COMPONENTE, Q70TraceLevel.INFO
		           ,"Comprobando si el idUsuario de los contextos globales era anonimo y la operación de presentación actual requiere autorización" );
		   }

		    // Necesitamos comprobar si la operación anterior (pre-cambio de contexto) era anónima
		    //    y la operación actual requiere autorización.
		    if (Q70SesionDatos.getSingleton().getContexto(contextoEJIE, "SESIONUSUARIO").getIdContexto()
		                .equals(DPTO_ANONIMO) ) {
		          
		          // Aquí tenemos una operación anterior anónima:
		          // si la operación actual necesita autorización, el contexto no es válido
		          //    y los contextos globales deberán reconstruirse.
	             
		          Q70DatosOPConfig opData = (Q70DatosOPConfig)request.getSession().getServletContext().getAttribute(
							Q70DatosOPPlugIn.DATOSOP_KEY + idOperacion);
		          
				  String funcionAutorizacion = null;
		          
				  if ( null != opData ) {
		        	  funcionAutorizacion = opData.getFuncionAutorizacion();
		          }
				 
		          if ( null != funcionAutorizacion ) {
		             if ( tr.isTraceActive() ) {
		                 tr.trace( COMPONENTE, Q70TraceLevel.INFO
		                     ,"El idUsuario de los contextos globales era anonimo y la operación de presentación actual requiere autorización."
		                     );
		             }
		             // Starts true, so a non-anonymous previous user or an operation without an
		             // authorization function both count as valid.
		             isValido = false;
		          }
		    }
		} catch (Exception e ) {
		   if ( tr.isTraceActive() ) {
		       tr.trace( COMPONENTE, Q70TraceLevel.ERROR
		           ,"ERROR comprobando si el idUsuario de los contextos globales era anónimo y la operación de presentación actual requiere autorización."
		           );
		   }
		   throw new Q70OperacionDePresentacionException( getClass().toString(), "esValidoContextoAnonimo"
				   					, "ERROR comprobando si el idUsuario de los contextos globales era anonimo y la operación de presentación actual requiere autorización."
		        			        , e );
		}
	return isValido;
	}
	
	
	/**
	 * Procesa el mapeo de datos del contexto.
	 * 	 
	 * @param opMapping - op map.
	 * @param session
	 * @throws Q70FrameworkException si ocurre alguna excepción en el proceso.
	 */
	private void processMapeoContexto(Q70PasosOPMapping opMapping, HttpSession session) throws Q70FrameworkException{
		
		// && binds tighter than ||. The mapping is skipped when mapa is null or blank, or when
		// subOpRetPath is non-null and non-blank.
		if ( (null == opMapping.getMapa()) ||  opMapping.getMapa().trim().equals("") 
							||  (null != opMapping.getSubOpRetPath()) && !opMapping.getSubOpRetPath().trim().equals("")) {
		    return;
		} else {
	        if (tr.isTraceActive()) {
	            tr.trace(COMPONENTE, Q70TraceLevel.DEBUG
	               , "Procesando mapeo para el contexto. Mapeo: " + opMapping.getMapa() );
	        }
	        try {
				Q70ContextoEJIE contextoEJIE = (Q70ContextoEJIE)session.getAttribute("contexto");
				// The same context is both source and target of the mapping.
				Q70GestorMapeador.getSingleton().mapObjects( opMapping.getMapa(), contextoEJIE, contextoEJIE);
				session.setAttribute("contexto",contextoEJIE);
	        
	        } catch ( Exception e ) {
	           if (tr.isTraceActive()) {
	                 tr.trace(COMPONENTE, Q70TraceLevel.ERROR
	                  , "ERROR Procesando mapeo para el contexto. Mapeo: " + opMapping.getMapa() );
	               }
	           throw new Q70OperacionDePresentacionException(getClass().toString(), "processMapeoContexto",
	                            "ERROR Procesando mapeo para el contexto. Mapeo: " + opMapping.getMapa(), e );
	        }
	    }
	}
	
	
	/**
	 * Procesa la inicializacion del contexto.
	 * 	 
	 * @param opMapping - op map.
	 * @param session
	 * @throws Q70FrameworkException si ocurre alguna excepción en el proceso.
	 */
	private void processInicializacionContexto(Q70PasosOPMapping opMapping, HttpSession session) throws Q70FrameworkException{
		
		if ( null == opMapping.getErase() || opMapping.getErase().trim().equals("") ){
                return;
         } else {
            if (tr.isTraceActive()) {
	                    tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, 
	                       "Procesando inicialización a null para atributos del contexto. Atributos: "
	                       + opMapping.getErase() );
			}        
			Q70ContextoEJIE contextoEJIE = (Q70ContextoEJIE)session.getAttribute("contexto");
			// "erase" is a comma-separated list and each token is trimmed. Example: "a, b ,c"
			// clears a, b and c. StringTokenizer skips empty tokens, so "a,,b" clears only a and
			// b.
			StringTokenizer st = new StringTokenizer(opMapping.getErase(), ",");
			String attributeName = null;
			while (st.hasMoreTokens()) {
				try {
					attributeName = st.nextToken().trim();
					contextoEJIE.set(attributeName, null);
					if (tr.isTraceActive()) {
						tr.trace(COMPONENTE, Q70TraceLevel.INFO, attributeName + " = null");
					}
				} catch (Exception e) {
					if (tr.isTraceActive()) {
						tr.trace(COMPONENTE, Q70TraceLevel.WARN, "No se ha podido inicializar a null el atributo de contexto " + attributeName);
					}
				}
			}
			session.setAttribute("contexto",contextoEJIE);
		} 
	}
	
}
