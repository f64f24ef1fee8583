package es.solmevo.frmk.presentacion.anomala;

import es.solmevo.frmk.control.apilamiento.Q70GestorDeApilamiento;
import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.logs.incidencias.Q70LogIncidencias;
import es.solmevo.frmk.infraestructura.logs.navegacion.Q70LogNavegacion;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.base.Q70PasosOPMapping;
import es.solmevo.frmk.presentacion.base.Q70Workflow;
import es.solmevo.frmk.presentacion.base.Q70WorkflowContainer;
import es.solmevo.frmk.presentacion.operacion.Q70AdaptadorLogicaOperacionDePresentacion;
import es.solmevo.frmk.presentacion.operacion.Q70LogicaOperacionDePresentacion;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForward;

/**
 * <p>Clase encargada de detectar una navegación anómala y realizar las acciones
 * correspondientes. La detección se realiza a través del control de flujo y
 * del doble-click.
 *</p>
 */
public class Q70GestorDeNavegacionAnomala{

/**
 * Created on first use. The class keeps no per-instance state; the loggers are static.
 */
private static Q70GestorDeNavegacionAnomala instance = null;
	
	private static final String COMPONENTE = "NAV_ANOMALA";
	public static final String DOBLE_CLICK_KEY = "es.solmevo.frmk.presentacion.anomala.doble.click"; 

	private static Q70Traza tr = Q70Traza.getSingleton();
	private static Q70LogIncidencias logInc = Q70LogIncidencias.getSingleton();	
	private static Q70LogNavegacion logNav = Q70LogNavegacion.getSingleton();
	
	private Q70GestorDeNavegacionAnomala(){		
	}
	
	/**
	 * <p>Devuelve una instancia de esta clase.
	 * </p>
	 * @return La instancia Singleton ya creada o bien una nueva.
	 */
	public static Q70GestorDeNavegacionAnomala getInstance(){
		if (instance == null)
			 instance = new Q70GestorDeNavegacionAnomala();
	    return instance;
	}

	/**
	 * <p>Procesa la ruptura de flujo comprobando los esquemas establecidos
	 * con el estado actual de los correspondientes objetos de tipo
	 * <code>Q70Workflow</code>.
	 * </p>
	 * @param  presentacionDelegate Adaptador de la operación de presentación que procesa el forward de ruptura de flujo.
	 * @param  mapping Plugin de tipo <code>Q70PasosOPMapping</code> que contiene los datos del fichero de configuración.
	 * @param  container Contenedor de los objetos <code>Q70Workflow</code>.
	 * @param  request El HttpServletRequest al cual le asociaremos el atributo <code>nextStateViolationPath</code>.
	 * @param  response En caso necesario se puede enviar un código de protocolo http.
	 * @return boolean true si todo ok; false en otro caso
	 * @throws Q70FrameworkException
	 */
	public boolean processRupturaFlujo(
		Q70AdaptadorLogicaOperacionDePresentacion presentacionDelegate,
		Q70PasosOPMapping mapping,
		Q70WorkflowContainer container,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Q70FrameworkException
	{
		try {
			boolean flowControlSuccessful = true;
			
			// Mappings flagged with no workflow checks skip both checks and return true.
			if (!mapping.hasNoWorkflowChecksSet()) {
				
				if(tr.isTraceActive()) {
					tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Chequeando ruptura de flujo.");
				}
				
				Q70Workflow primaryWF = container.getPrimary();
				String wfLabel = container.getPrimaryLabel();
				if (null != primaryWF) {
					Set definedNextStates = primaryWF.getDefinedNextStates();
					// A primary workflow with no defined next states puts no restriction on the
					// request.
					if (!definedNextStates.isEmpty()) {
						Q70PasosOPMapping.WorkflowData workflowData =
							mapping.getWorkflowData(wfLabel);
						
						// The new state configured in the mapping for this workflow takes
						// priority. Without one, the workflow's current state is checked.
						String newState = null;
						if (null != workflowData) {
							newState = workflowData.getNewState();
							if (null == newState) {
								newState = primaryWF.getCurrentState();
							}
						}
						else {
							newState = primaryWF.getCurrentState();
						}

						// A missing state counts as a violation.
						if (null == newState || !definedNextStates.contains(newState)) {
						  flowControlSuccessful = false;							
							
						  // Elimina los datos del workflow ya que el flujo ha sido roto.
						  container.remove(request, wfLabel);
						  // The forward is looked up as the violation prefix followed by the
						  // workflow label.
						  ActionForward rupturaFlujo = mapping.findForward(
							  new StringBuffer()
							    .append(Q70LogicaOperacionDePresentacion.WORKFLOW_VIOLATION_FORWARD_PREFIX)
							    .append(wfLabel).toString());
						  // Keeps the servlet path of the rejected request for the violation
						  // handling that follows.
						  request.setAttribute(
							  Q70LogicaOperacionDePresentacion.NEXT_STATE_VIOLATION_PATH,
							  request.getServletPath());
						  writeLog("processRupturaFlujo",
							  "Navegación anómala detectada.");
						  // Drops this URI's double-click entry so that a retry of the same
						  // resource is not refused as a double click.
						  cleanDobleClick(request);
						  presentacionDelegate.processForwardConfig(request, response,
							  rupturaFlujo);
						}
					}
				}

				// Secondary workflows are only checked when the primary one passed, so at most one
				// violation forward is processed per call.
				if (flowControlSuccessful) {
					Collection otherWorkflows = mapping.getWorkflows();
					String failedName = null;
					if (0 < otherWorkflows.size()) {
						// Stops at the first failing workflow, which failedName then identifies.
						for (Iterator it = otherWorkflows.iterator();
							it.hasNext() && flowControlSuccessful;)
						{
							String name = (String) it.next();
							Q70PasosOPMapping.WorkflowData workflowData =
								mapping.getWorkflowData(name);
							Set prevStates = workflowData.getPrevStates();
							// Workflows without previous states are not constrained.
							if (null != prevStates && !prevStates.isEmpty()) {
								Q70Workflow wf = container.get(name);
								// A workflow that requires previous states but is absent from the
								// container fails the check.
								if (null == wf) {
									flowControlSuccessful = false;
								}
								else {
									String currentState = wf.getCurrentState();
									flowControlSuccessful =
										null != currentState
											&& prevStates.contains(currentState);
								}
								
								if (!flowControlSuccessful) {
									failedName = name;
								}
								
							}
						}
					}

					if (!flowControlSuccessful) {
						// Elimina los datos del workflow que provoque la ruptura del flujo.
						container.remove(request, failedName);
						ActionForward rupturaFlujo = mapping.findForward(
							  new StringBuffer()
							    .append(Q70LogicaOperacionDePresentacion.WORKFLOW_VIOLATION_FORWARD_PREFIX)
							    .append(failedName).toString());
						writeLog("processRupturaFlujo",
							  "Navegación anómala detectada.");
						cleanDobleClick(request);
						presentacionDelegate.processForwardConfig(request, response,
							rupturaFlujo);
					}
				}
			}
			
			// False means a violation forward has already been passed to processForwardConfig.
			return flowControlSuccessful;
		}
		catch (Exception e) {
		throw new Q70NavegacionAnomalaException(this.getClass().toString(),
			"processRupturaFlujo",
			"Error al detectar una ruptura de flujo.", e);
		}
	}
	
	/**
	 * <p>Procesamos el doble-click comprobando si existe en sesión una
	 * petición anterior no finalizada del mismo recurso. No todas las
	 * peticiones pasan por el control de doble-click: se omiten las
	 * acciones de inclusión o reenviadas y los retornos a una operación
	 * de presentación apilada.
	 * </p>
	 * @param  mapping Plugin de tipo <code>Q70PasosOPMapping</code> que contiene los datos del fichero de configuración.
	 * @param  request El HttpServletRequest
	 * @param  response En caso necesario se puede enviar un código de protocolo http.
	 * @return boolean true si todo ok; false en otro caso
	 * @throws Q70FrameworkException
	 */
	public boolean processDobleClick(
		Q70PasosOPMapping mapping,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Q70FrameworkException
	{
		try {
			boolean continuar = true;
			// Se comprueba el doble-click para cualquier operación de presentación salvo
			// aquellas que impliquen acciones de inclusión o reenviadas y aquellas
			// en las que la sub-operación retorna a una operación de presentación apilada.
			if (	(null == mapping.getForward()) && (null == mapping.getInclude()) &&
					(!(Q70GestorDeApilamiento.getSingleton().isReturnToSuperOp(
							request, mapping.getSubOp()))) ) {
							
				// Comprobamos si hay una peticion anterior de este recurso para
				//  este usuario aun no terminada (la comprobacion y el registro, de uno en uno).
				synchronized (Q70GestorDeNavegacionAnomala.class) {
				// Lookup and registration run under a class-wide lock. Two simultaneous requests
				// for the same URI therefore cannot both find no entry. The lock is shared by all
				// sessions.
				Hashtable dobleClick = (Hashtable) request.getSession().getAttribute(
							Q70GestorDeNavegacionAnomala.DOBLE_CLICK_KEY);				
				Q70DobleClickBean dobleClickBean = null;
				if (tr.isTraceActive()) {
					tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Análisis de Doble-click: Comprobando si ha finalizado la ultima petición del recurso actual para el usuario. ");
				}
				
				if (null != dobleClick) {
					if (tr.isTraceActive()) {
						tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Lista de peticiones no finalizadas para el usuario: " + dobleClick.toString());
					}
					dobleClickBean =  
						(Q70DobleClickBean) dobleClick.get(request.getRequestURI());
					// An entry still present means an earlier request for this URI has not
					// finished, so the current one is refused.
					if (null != dobleClickBean) {
						// Si tenemos el TimeStamp de la anterior invocación anulamos para la
						// presente la posibilidad de continuar.
						continuar = false;
						// Realizamos el Log del incidente de doble-click.
						writeLog("processDobleClick", "Doble-click detectado para el recurso " + request.getRequestURI() + " aún no finalizado. Retardo = " + dobleClickBean.calcularRetardo() + " milisegundos.");						
					} else {
						dobleClickBean = new Q70DobleClickBean();
					}
				} else {
					dobleClickBean = new Q70DobleClickBean();
					dobleClick = new Hashtable(1);
				}
			
				// Se actualiza el timestamp y se registra la respuesta de la petición.
			
				dobleClickBean.setTimestamp();
				// The timestamp and response are refreshed even when a double click was detected.
				// The entry then describes the latest request, and the reported delay restarts
				// from it.
				dobleClickBean.setResponse(response);
				// getRequestURI excludes the query string, so requests to the same resource with
				// different parameters share one entry.
				dobleClick.put(request.getRequestURI(), dobleClickBean);
				// Written back on every call. For a newly created map, this is what places it in
				// the session.
				request.getSession().setAttribute(Q70GestorDeNavegacionAnomala.DOBLE_CLICK_KEY, dobleClick);
				}

			} 

			// True when the request skipped the check or found no unfinished earlier request.
			return continuar;
		}
		catch (Exception e) {
		throw new Q70NavegacionAnomalaException(this.getClass().toString(),
			"processDobleClick",
			"Error al detectar un doble click.", e);
		}
	}
	
	/**
	 * <p>Limpia la navegación anómala detectada como doble click.
	 * </p>
	 * @param  request El HttpServletRequest
	 */
	public void cleanDobleClick(HttpServletRequest request) {
		// Se elimina el registro del último TimeStamp de este recurso para este usuario.
		Hashtable dobleClick = (Hashtable) request.getSession().getAttribute(
			Q70GestorDeNavegacionAnomala.DOBLE_CLICK_KEY);
		if(null != dobleClick) {
			// Only this URI's entry is removed. The map stays in the session even when it becomes
			// empty.
			dobleClick.remove(request.getRequestURI());
		}
	}

	/**
	 * <p>Devuelve el <code>HttpServletResponse</code> registrado para el recurso
	 * de la petición en el control de doble click.
	 * </p>
	 * @param request El HttpServletRequest
	 */
	public HttpServletResponse getDobleClickResponse(HttpServletRequest request) {
		// Stays null when the session has no map or no entry for this URI.
		HttpServletResponse response = null;
		Hashtable dobleClick = (Hashtable) request.getSession().getAttribute(
			Q70GestorDeNavegacionAnomala.DOBLE_CLICK_KEY);
		if(null != dobleClick) {
			Q70DobleClickBean bean = (Q70DobleClickBean) dobleClick.get(request.getRequestURI());
			if (null != bean) {
				response = bean.getResponse();
			}
		}		
		return response;
	}

	
	/**
	 * <p>Metodo de la trazabilidad de esta clase.
	 * </p>
	 * @param sMethod Método del que se imprimira la traza.
	 * @param sMessage Mensaje que se mostrará por pantalla.
	 */
	private void writeLog(String sMethod, String sMessage){
		
		if(tr.isTraceActive()) {
		   // Detected anomalies are traced at ERROR level.
		   tr.trace(COMPONENTE,Q70TraceLevel.ERROR,sMessage);
		}
	    		
		if (logNav.isEnabled()){
		     // The navigation log records only a fixed entry, not sMessage.
		     logNav.log("NAV. ANOMALA","ENTRADA");
		}
				
		if (logInc.isEnabled()){
		    // This exception is built only to carry class, method and message into the incident
		    // log at WARN level. It is never thrown.
		    Q70NavegacionAnomalaException excepcion = new Q70NavegacionAnomalaException(this.getClass().toString(),sMethod,sMessage,null);
		    logInc.log(excepcion,"NAV_ANOMALA","WARN");
		}
 	}
	
}
