package es.solmevo.frmk.control.excepciones;

import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.logs.incidencias.Q70LogIncidencias;
import es.solmevo.frmk.infraestructura.seguridad.Q70AuthorizationException;
import es.solmevo.frmk.infraestructura.seguridad.Q70LogonException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.util.ResponseUtils;

/**
 * Gestor centralizado de excepciones que recibe Throwables originadas en la invocación de clases de la aplicación
 * o de alguna clase explícitamente designada al efecto. Estas Throwables pueden ser clases de tipo Java. en cuyo
 * caso se tratarán informando de su existencia y se redireccionará a la página de error general de la aplicación.
 * 
 * Si las Throwables que aparecen están basadas en la clase Q70FrameworkException seran informadas al usuario de la forma 
 * más completa posible y se redireccionará a la página e error de aquel componente en el que se haya producido.
 * 
 */
public class Q70GestorDeExcepciones implements Q70Arrancable{
  private HashMap errorPages = null;
  private String xmlConfiguracion=null;
  private final static String COMPONENTE = "GESTOR_EXCEPCIONES";
  private static Q70Traza tr = Q70Traza.getSingleton();
  private static Q70LogIncidencias logInc=Q70LogIncidencias.getSingleton();
  
  private static final String DEFAULT_COMPONENT_KEY="DEFAULT"; // La clave a utilizar para el componente por defecto

  private static final String DEFAULT_ERROR_PAGE="/error.jsp"; // La jsp de redireccionamiento por defecto 

  private static final String FRAMEWORK_EXCEPTION_KEY = "framework.exception.msg.error";
  
  private static final String JAVA_EXCEPTION_KEY = "java.exception.msg.error"; // La clave del mensaje de error parametrizable, cuando la Throwable es una Java
  private static final String PRIMARY_EXCEPTION_PROPERTY = "primary";
  private static final String SECONDARY_EXCEPTION_PROPERTY = "secondary";
  private static final String JAVA_EXCEPTION_PROPERTY = "java";
  
  /**
   * Instances are created only through getSingleton.
   */
  private Q70GestorDeExcepciones() {}

  public static Q70GestorDeExcepciones getSingleton() {
    // The instance is shared through the startup configuration attribute store under
    // GESTOR_EXCEPCIONES, not through a static field.
    Q70GestorDeExcepciones gestoExc=(Q70GestorDeExcepciones) Q70GestorArranqueConfiguracion.getAttribute(COMPONENTE);
    if(gestoExc==null) {
      gestoExc = new Q70GestorDeExcepciones();
      Q70GestorArranqueConfiguracion.setAttribute(COMPONENTE, gestoExc);
    }
    return gestoExc;
  }
  
  /**
   * Método que recibe una Throwable. Esta Throwable puede ser de la clase Q70FrameworkException o de cualquier tipo Java.
   * El método solo registra la Throwable en la traza y en el log de incidencias.
   * 
   * @param throwable Throwable sobre la que se va a actuar.
   * 
   */
  public void recogerThrowable(Throwable throwable) {    
    processThrowable(throwable);
  }

  /**
   * Método que recibe una Throwable. Esta Throwable puede ser de la clase Q70FrameworkException o de cualquier tipo Java.
   * A través de esta Throwable, se decide donde redireccionar para que se muestre la informacion de error pertinente.
   * 
   * @param throwable Throwable sobre la que se va a actuar.
   * 
   */
  public void recogerThrowable(Throwable throwable, HttpServletRequest request, HttpServletResponse response) {    
    String componentKey=null;
    String clase = null;
    String metodo = null;
    Throwable mainThrowable=null;
    ActionErrors errores=null;
    String mainComponente=null;
    String mainClase=null;
    String mainMetodo=null;

	try {
	  	// Logging runs first, so the throwable reaches the trace and the incident log even if
	  	// building the error page fails later.
	  	processThrowable(throwable);
	  	
	    // La Throwable que entrará en el algoritmo, depende de que la Throwable superior sea o no de la clase Q70FrameworkException: 
	    // Si la Throwable superior es de la clase Q70FrameworkException será la que provocó este envio y que contendrá sus sub-Throwables en caso de que existan. 
	    // En caso contrario, para mostar la pantalla correspondiente se utilizará directamente la propia Throwable superior.
	  	mainThrowable=getMainThrowable(throwable);
	  	if(tr.isTraceActive())
	  		tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Throwable principal = "+mainThrowable.getClass());
		
	  	// Si la Throwable principal es una Q70LogonException no se muestra ningún mensaje y se redirige directamente al Logon
	  	if (mainThrowable instanceof Q70LogonException){
	  		// For logon exceptions the message carries the login URL. For example, "/login" with
	  		// return path "/app/x" gives "/login?N38API=/app/x".
	  		String loginURL=mainThrowable.getMessage();
	  		String retPath=((Q70LogonException)mainThrowable).getRetPath();
	  		String destURL=loginURL+"?N38API="+retPath;
	  		
	  		if(tr.isTraceActive()) {
		  		tr.trace(COMPONENTE,Q70TraceLevel.INFO,"Detectada throwable de tipo Q70LogonException. Intentará redireccionarse a página de Logon = "+destURL);
	  		}

	  		response.sendRedirect(destURL);
	  		// Returning here skips the error messages, the q70exception marker and the forward.
	  		return;
	  	}

	    // Preparar los datos del componente para acceder a la JSP de error adecuada.
	    if(mainThrowable instanceof Q70FrameworkException) {	
	    	// Recuperar los datos de la excepción capturada, tendrán los datos del objeto originario del fallo, su clase y su método. 
		    recoverStatus((Q70FrameworkException)mainThrowable);
	    	// The key comes from the innermost framework exception of the chain, not from the
	    	// outer one that was received.
	    	componentKey=((Q70FrameworkException)mainThrowable).getComponente();
	    	clase = ((Q70FrameworkException) mainThrowable).getClase();
	    	metodo = ((Q70FrameworkException) mainThrowable).getMetodo();
	    }
	    else{
	      //si es una excepcion de java se recoge error de defecto 
	      componentKey=DEFAULT_COMPONENT_KEY;
	    }
	    
	    // Se utiliza la información del componente originario del error ya recuperada para identificar la JSP de error en la que se debe mostrar el error
	    if(tr.isTraceActive())
	    	tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Componente que lanzó la excepción = "+componentKey);
	    
	    String nombreFichero=null;
        try{
        	// El nombre del fichero para redirigir a la página de error se recupera de la lista de ficheros introducida en la configuración de la clase. El nombre
        	// del componente juega aquí el papel de clave                                                
        	nombreFichero=(String)this.errorPages.get(componentKey);
        }
        catch(Exception f){
        	// Si no se logra recuperar el fichero asociado, se utiliza el de por defecto.
        	nombreFichero=DEFAULT_ERROR_PAGE;
        }
      
        if(tr.isTraceActive())
        	tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"1 - Página para redirigir errores ="+nombreFichero);
      
        // Si no se ha logrado el nombre del fichero o se ha devuelto una referencia a nulo, se utiliza la pag de error general
	    // (el componente se conserva: es el de la excepción principal en los mensajes)
	    if(null==nombreFichero) {
	      	// The lookup order is the component's page, then the DEFAULT entry, then /error.jsp.
	      	try{
	      		// El nombre del fichero para redirigir a la página de error se recupera de la lista de ficheros introducida en la configuración de la clase. El nombre
	      		// del componente por defecto juega aquí el papel de clave                                                
	      		nombreFichero=(String)this.errorPages.get(DEFAULT_COMPONENT_KEY);
	      	}
	      	catch(Exception f){
	      		// Si no se logra recuperar el fichero asociado, se utiliza el de por defecto.
	      		nombreFichero=DEFAULT_ERROR_PAGE;
	      	}
	    }
	    
		// Reached when the map exists but has no DEFAULT entry either.
		if(null==nombreFichero)
			nombreFichero=DEFAULT_ERROR_PAGE;
	    // Hay que añadir a los mensajes de error de la petición los datos de las Throwables
	    if(!(mainThrowable instanceof Q70AuthorizationException)){
			try{
				// The outer throwable is passed so the whole chain is listed; the main exception's
				// data decide which entry is primary.
				addActionErrors(request,throwable,componentKey,clase,metodo);
			}
			catch(Exception ex){
				ex.printStackTrace();
				// Excepción sin capturar en GestorDeExcepciones -> log en informes e incidencias porque no habia llegado aquí ninguna excepción
				if(tr.isTraceActive())
					tr.trace(COMPONENTE,Q70TraceLevel.INFO,"ERROR generando ActionErrors para JSP de errores");
				if(logInc.isEnabled())
					logInc.log(throwable,COMPONENTE,"ERROR generando ActionErrors para JSP de errores");
			}
	    }else{
	    	// Messages already stored in the request are kept, and the authorization exception is
	    	// added as the only primary entry.
	    	if(null!=request.getAttribute(org.apache.struts.Globals.ERROR_KEY))
	    		errores=(ActionErrors)request.getAttribute(org.apache.struts.Globals.ERROR_KEY);	
	    	else
	    		errores=new ActionErrors();
	    	
	    	Q70AuthorizationException secExc=(Q70AuthorizationException) mainThrowable;
	    	mainComponente=secExc.getComponente();
	    	mainClase=secExc.getClase();
	    	mainMetodo=secExc.getMetodo();
	    	String mensajeExc=secExc.getMessage();
	    		    	
	    	errores.add(PRIMARY_EXCEPTION_PROPERTY, new ActionError(FRAMEWORK_EXCEPTION_KEY,mainComponente,mainClase,mainMetodo,mensajeExc));
	    	request.setAttribute(org.apache.struts.Globals.ERROR_KEY, errores);
	    }
    
		// Hay que preparar y realizar el envío a la JSP de errores si esto no se ha hecho ya previamente.
		// Esto podría haber ocurrido si la aplicación de errores sacada por la Redireccion tiene una excepción que lanza también la Redireccion. 
		// Para evitar el bucle de redireccionamiento infinito se tendrá en cuenta si en el Request ya existe el atributo q70exception.
      
		if(request.getAttribute("q70exception")==null){
	    // Añadir como atributo la Throwable capturada
			request.setAttribute("q70exception",throwable);
			// Because q70exception is set before forwarding, an error page that fails and comes
			// back here does not forward again.
			try{
				// Se utiliza nombre de fichero determinado antes y el método para averiguar el nombre del fichero de errores destino seleccionado
				request.getRequestDispatcher(nombreFichero).forward(request,response);
			}
			catch(Exception excepcion){
				// Una excepción sin capturar en GestorDeExcepciones lanzada desde el JSP de errores -> escribir en el navegador un mensaje indicando que se ha producido
				// un error en el redireccionamiento.
				String mens="<b><span style='color:red'>ERROR: "+ResponseUtils.filter(mainThrowable.getMessage())+"</span></b>";
				// ResponseUtils.filter escapes HTML characters in the message. getWriter throws
				// IllegalStateException if the output stream was already taken, and that case ends
				// in the outer catch.
				response.getWriter().print(mens);
			}
		}
		} catch (Exception excepcion) {
	    	// Every failure is swallowed here, so the caller never receives an exception from this
	    	// method.
	    	excepcion.printStackTrace();
			// Excepción sin capturar en GestorDeExcepciones -> log en informes e incidencias porque no habia llegado aquí ninguna excepción
			if(tr.isTraceActive())
				tr.trace(COMPONENTE,Q70TraceLevel.INFO,"###ERROR redireccionando a JSP de errores");
			if(logInc.isEnabled())
				logInc.log(throwable,COMPONENTE,"ERROR redireccionando a JSP de errores");
		}
	}
	
    /**
     * Procesar la Throwable con los siguientes pasos:
     * - Guardar log 
     * @param t Throwable recibida 
     */
    private void processThrowable(Throwable t) {
		if(tr.isTraceActive())
			tr.trace(COMPONENTE,Q70TraceLevel.INFO,"Throwable recogida por el gestor de excepciones.");

		if(logInc.isEnabled())
			logInc.log(t,COMPONENTE,"Throwable recogida por el Gestor de Excepciones");
    }

    /**
     * Método a ejecutar despues de contruir el gestor de excepciones
     * @param xmlConfiguracion
     */
    public void afterCreate(String xmlConfiguracion){
    	// The file name is kept so reConfigure can reload the same file.
    	this.xmlConfiguracion=xmlConfiguracion;
    	Q70ConfiguradorExcepciones configuradorExcepciones=new Q70ConfiguradorExcepciones(xmlConfiguracion);
		configuradorExcepciones.lanzarConfigurador();
    }
    
    /**
     * Método a ejecutar antes de destruir el gestor de excepciones.
     */
    public void beforeDestroy(){
    	    	
    }
    
    /**
     * Método que reconfigura el gestor
     */
    public void reConfigure(){
    	// The old map is emptied in place, so anyone still holding it from getErrorPages sees no
    	// pages. The configurator installs a new map when /lista closes.
    	this.errorPages.clear();
    	this.errorPages=null;    	
    	this.afterCreate(this.xmlConfiguracion);
    }
    
    /**
     * @return Returns the errorPages.
     */
    public HashMap getErrorPages() {
        // This returns the live map, not a copy.
        return this.errorPages;
    }

    /**
     * @param errorPages The errorPages to set.
     */
	public void setErrorPages(HashMap errorPages) {
		this.errorPages = errorPages;
	}
	
	/**
	 * Añade los mensajes contenidos en la Throwable capturada al ActionErrors.
	 * Si el mensaje pertenece al componente originario de la excepción añadirlo como primario,
	 * sino como secundario. Si es una Throwable de java se mostrará un mensaje genérico
	 * notificando el error y a que excepción se refiere.
	 * 
	 * Debido a que se pretende que los JSP vean los atributos del componente
	 * originario como si fueran propios, se guardan los datos en keys
	 * primary.
	 * Las demás Throwables contenidas pueden ser tratadas en el método de recogida del mensaje en la 
	 * JSP como secundarios.
	 * 
	 * @param request
	 * @param exc
	 * @param mainComponente
	 * @param mainClase
	 * @param mainMetodo
	 */
	private void addActionErrors(HttpServletRequest request,Throwable exc,String mainComponente,String mainClase,String mainMetodo){
    String componente=null;
    String clase = null;
    String metodo = null;
		String mensajeExc=null;
		ActionErrors errores=null;
		
		if(tr.isTraceActive()) {
	    	tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"mainComponente = "+mainComponente);
	    	tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"mainClase = "+mainClase);
	    	tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"mainMetodo = "+mainMetodo);
		}
	
		// Cogemos todos los mensajes de error del request por si hay más de 1 Throwable
		if(null!=request.getAttribute(org.apache.struts.Globals.ERROR_KEY))
			errores=(ActionErrors)request.getAttribute(org.apache.struts.Globals.ERROR_KEY);	
		else
			errores=new ActionErrors();
		
		if(tr.isTraceActive())
			tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"ActionErrors recuperado para nuevos ActionError de JSP de errores.");
		
		// Each framework exception in the chain adds one entry, and the walk stops after the first
		// non-framework throwable, which adds a single java entry. For example, FE(A) wrapping
		// FE(B) wrapping IOException yields two framework entries and one java entry.
		boolean recorrerThrowables=true;
		int i=0;
		while(recorrerThrowables && null!=exc){
			if(tr.isTraceActive())
				tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Recorriendo throwables");
				
			if(exc instanceof Q70FrameworkException) {
				
				componente=((Q70FrameworkException) exc).getComponente();
				clase=((Q70FrameworkException) exc).getClase();
				metodo=((Q70FrameworkException) exc).getMetodo();
				mensajeExc=((Q70FrameworkException) exc).getMessage();
				
			}
			else{
				// For a Java throwable only the class name is used. componente, metodo and
				// mensajeExc keep the previous step's values but are not read.
				clase=exc.getClass().getName();
	          
				recorrerThrowables=false;
			}
      
			if(tr.isTraceActive())
				tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Throwable"+i+" analizada");
				
			if(tr.isTraceActive())
				tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Previo a crear ActionError"+(i));
		
			if(exc instanceof Q70FrameworkException){
				// An entry is primary only when component, class and method all match the main
				// exception. Each wrapped framework exception must therefore have non-null values
				// for these three.
				if(((Q70FrameworkException)exc).getComponente().equals(mainComponente) && 
					((Q70FrameworkException)exc).getClase().equals(mainClase) &&
					((Q70FrameworkException)exc).getMetodo().equals(mainMetodo)){
		        
					errores.add(PRIMARY_EXCEPTION_PROPERTY, new ActionError(FRAMEWORK_EXCEPTION_KEY,componente,clase,metodo,mensajeExc));
				}
				else{
					errores.add(SECONDARY_EXCEPTION_PROPERTY, new ActionError(FRAMEWORK_EXCEPTION_KEY,componente,clase,metodo,mensajeExc));
				}
			}
			else{
				errores.add(JAVA_EXCEPTION_PROPERTY, new ActionError(JAVA_EXCEPTION_KEY,clase));
			}
			
			if(tr.isTraceActive())
				tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"ActionError"+(i)+" creado");
					
			// Only framework exceptions advance the walk; a Java throwable ends it through
			// recorrerThrowables.
			if(exc instanceof Q70FrameworkException) {
				if(tr.isTraceActive())
					tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Preparando nuevo paso para recorrer throwables");
				exc=((Q70FrameworkException)exc).getThrowable();
				i++;
			}
		}
		if(tr.isTraceActive())
			tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Número de ActionErrors creados para JSP de errores ="+errores.size());
		
		// The entries are stored under the Struts error key so the error JSP can read them.
		request.setAttribute(org.apache.struts.Globals.ERROR_KEY, errores);
	}
	
	  /**
	   * Método para encontrar la principal Throwable existente dentro de la capturada. Se recorren las
	   * Q70FrameworkException contenidas y se devuelve la última encontrada antes de una que no lo sea.
	   * Si la Throwable recibida no es una Q70FrameworkException se devuelve ella misma.
	   * @param exc
	   * @return Throwable 
	   */
	  private Throwable getMainThrowable(Throwable exc){
	    Throwable mainThrowable=null;
	  
	    boolean recorrerThrowables=true;

	    Throwable auxException=exc;
	    // Returns the innermost exception in the unbroken run of Q70FrameworkException. For FE(A)
	    // wrapping FE(B) wrapping IOException, the result is FE(B).
	    while(null!=auxException && recorrerThrowables){
	    	if(tr.isTraceActive())
	    		tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Analizando throwable = "+auxException.getClass().getName());
	      
	    	if(auxException instanceof Q70FrameworkException){
	    		mainThrowable=auxException;	
				auxException=((Q70FrameworkException)auxException).getThrowable();
	      	}else
	      		recorrerThrowables=false;	
	    }
	    
	    // A non-framework input is returned unchanged, and a null input returns null.
	    if(null==mainThrowable)
	    	mainThrowable=exc;
	  
	    if(tr.isTraceActive() && null!=mainThrowable)
	    	tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Devolverá como main Throwable = "+mainThrowable.getClass().getName());
	    
	    return mainThrowable;
	  }
	
	/**
     * Método que recupera el estado de la Q70FrameworkException atrapada mediante el objeto que contiene.
     * @param exc
     */
    private void recoverStatus(Q70FrameworkException exc){
    }
}
