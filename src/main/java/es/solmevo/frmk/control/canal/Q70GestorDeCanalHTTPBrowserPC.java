package es.solmevo.frmk.control.canal;

import es.solmevo.frmk.conectores.conectorJDBC.Q70ConectorJDBC;
import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.control.monitor.Q70MonitorTiemposAcceso;
import es.solmevo.frmk.infraestructura.logs.navegacion.Q70LogNavegacion;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.listeners.base.Q70HTTPListener;
import es.solmevo.frmk.listeners.base.Q70ListenerUtils;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70SesionDatos;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionServlet;

/**
* Implementación de un gestor de canal para peticiones HTTP. <br>
* <br>
* Esta clase realizar&aacute; el proceso que enmascare el <b>Struts Controller</b> para efectuar 
* las diferentes acciones necesarias: el tratamiento de la excepciones, la gesti&oacute;n del rendimiento 
* y el registro de acciones de navegaci&oacute;n.<br><br>

* Se encargar&aacute; del guardado de los datos de sesi&oacute;n al finalizar la 
* petici&oacute;n.<br><br>
*/
public class Q70GestorDeCanalHTTPBrowserPC extends ActionServlet implements Q70HTTPListener{

	/**
	* Constante con el identificador de este componente
	*/  
	private static final String COMPONENTE = "GESTOR_CANAL";  

	/**
	* Constante para denominar el canal al cual pertenecera la peticion cuando sea de apilamiento
	* en Browser - PC.
	*/
	public static final String CANAL = "BROWSER-PC";

	/**
	 * Nombre del atributo que usa el mecanismo de apilamiento para contar el número de 
	 * l&iacute;neas de apilamiento (diálogos) que se han llevado a cabo.
	 */
	public static final String CONTADOR_DE_NIVELES = "contadorDeNiveles";

	/**
	 * Referencia al gestor de log de navegación.
	 */
	private static Q70LogNavegacion logNav = null;
	/**
	 * Referencia a la utilidad de trazas
	 */
	private static Q70Traza tr = null;


	/**
	 * proceso general de la petición
	 */
	protected void process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{

		// Declared outside the try so the finally block can compute elapsed time.
		long tiempoDeInicio = 0;
		// Nivel de la petición al entrar: es al que se vuelve si se lanza una excepción
		int nivelDeEntrada = 0;

		try{
			//Obtener el momento en el que se inicia la llamada al servlet
			tiempoDeInicio = System.currentTimeMillis();
			// Se obtiene una instancia al log de navegación
			if (logNav == null)
				logNav = Q70LogNavegacion.getSingleton();

			//Referencia al gestor de trazas
			if (tr == null)
				tr = Q70Traza.getSingleton();

			//Iniciar el contador de niveles de la petición (los reenvíos internos lo comparten) si no existe.
			if (request.getAttribute(CONTADOR_DE_NIVELES) == null)
				request.setAttribute(CONTADOR_DE_NIVELES, new Integer(0));
			// Internal forwards reuse the same request, so the counter carries over. A first entry
			// reads 0, and a forward issued from inside an action reads the outer level, for
			// example 1.
			nivelDeEntrada = ((Integer)request.getAttribute(CONTADOR_DE_NIVELES)).intValue();

			// Se establece el identificador del componente actual en el log de datos de la aplicación
			Q70ListenerUtils.initialPrepareLogData(request, CANAL, COMPONENTE);

			// Se registra el "Current Thread" en el conector JDBC
			Q70ConectorJDBC.getSingleton().registrarCurrentThread();

			//Loguear la entrada en la navegacion (accion, VE, etc...)
			writeNavLogBegin();

			//Trazar
			if (tr.isTraceActive())
				tr.trace("HTTP_LISTENER", Q70TraceLevel.INFO, "Procesando petición.");
			if (tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Procesando petición para la URI: "+request.getRequestURI());

			//Incrementar el contador de niveles
			Integer nivelAnterior = (Integer)request.getAttribute(CONTADOR_DE_NIVELES);
			// Raised before delegating to Struts, so nested process calls push it higher.
			request.setAttribute(CONTADOR_DE_NIVELES, new Integer(nivelAnterior.intValue()+1));

			//Ejecutar el process de ActionServlet
			super.process(request, response);

			//Decrementar el contador de niveles
			Integer nivelPosterior = (Integer)request.getAttribute(CONTADOR_DE_NIVELES);
			// If the attribute disappeared during processing, it is treated as 1 so it drops to 0
			// and counts as the outermost level.
			if (nivelPosterior == null)
				nivelPosterior = new Integer(1);
			request.setAttribute(CONTADOR_DE_NIVELES, new Integer(nivelPosterior.intValue()-1));

			//Checkear el decremento del contador de niveles: Si ha llegado al final lo haremos
			Integer nivel = (Integer)request.getAttribute(CONTADOR_DE_NIVELES);
			// Only the outermost call, back at 0, saves the session context. A chain of forwards
			// therefore saves once.
			if (nivel.intValue() == 0){

				// Realizar la persistencia de los datos de sesión (no se contempla el contexto de eventos)
				doUserContextPersistence(request);

			} //IF checkeo de decremento.

			//Recuperar los datos de Log.
			Q70ListenerUtils.initialPrepareLogData(request, CANAL, COMPONENTE);

			//Loguear la salida en la navegación
			writeNavLogEnd();

		} //try
		catch (ServletException servletEx){
			//Volver al nivel de entrada si se lanza una excepción.
			request.setAttribute(CONTADOR_DE_NIVELES, new Integer(nivelDeEntrada));

			// The counter was already reset to the entry level, so the finally block still cleans
			// up for a root request. A root cause of framework type is passed on as the cause
			// directly; otherwise the ServletException itself is wrapped.
			if (tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "ServletException.");
			// Dejar que la excepción sea procesada por el gestor de excepciones
			this.catchGenericThrowables(new Q70CanalException(this.getClass().toString(), "service", "ServletException recogida", servletEx.getRootCause() instanceof Q70FrameworkException ? servletEx.getRootCause() : servletEx), request, response);
		}//catch ServletException
		catch (IOException ioEx){
			//Volver al nivel de entrada si se lanza una excepción.
			request.setAttribute(CONTADOR_DE_NIVELES, new Integer(nivelDeEntrada));

			if (tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "IOException.");
			// Dejar que la excepción sea procesada por el gestor de excepciones
			this.catchGenericThrowables(new Q70CanalException(this.getClass().toString(), "service", "IOException recogida", ioEx), request, response);
		}//catch IOException.
		catch (Throwable th){
			//Volver al nivel de entrada si se lanza una excepción.
			request.setAttribute(CONTADOR_DE_NIVELES, new Integer(nivelDeEntrada));

			// Dejar que la excepción sea procesada por el gestor de excepciones
			this.catchGenericThrowables(new Q70CanalException(this.getClass().toString(), "service", "Throwable recogida", th), request, response);
		}//catch Throwable
		finally{
			//Liberar recursos de la conexion JDBC
			try{ 
				//Comprobar si se ha devuelto el control a la raíz.
				Integer nivel = (Integer)request.getAttribute(CONTADOR_DE_NIVELES);
				// Thread JDBC resources, log data and access time are handled only at level 0, so
				// nested calls leave them to the outermost one. Elapsed time example: start 1000,
				// end 1250 gives 250 ms.
				if (nivel.intValue() == 0){

					// Pairs with registrarCurrentThread at entry.
					Q70ConectorJDBC.getSingleton().removeCurrentThreadResources();
					Q70ListenerUtils.clearLogData(COMPONENTE);

					//Obtener el momento en el que finaliza la llamada al servlet
					long tiempoDeFinal = System.currentTimeMillis();

					//Actualizar el monitoreo de tiempo
					Q70MonitorTiemposAcceso.getSingleton().setAccessTime(tiempoDeFinal-tiempoDeInicio);
				}
			} //try
			catch (Throwable th){
				//Volver al nivel de entrada si se lanza una excepción.
				request.setAttribute(CONTADOR_DE_NIVELES, new Integer(nivelDeEntrada));

				// Dejar que la excepción sea procesada por el gestor de excepciones
				this.catchGenericThrowables(new Q70CanalException(this.getClass().toString(), "service", "Throwable recogida", th), request, response);
			} //catch Throwable
		} //finally
	}


	/**
	 * Delega el tratamiento del error en el gestor de excepciones.
	 */
	public void catchGenericThrowables(Throwable ex, HttpServletRequest request, HttpServletResponse response){
		// Every error from process ends here with the request and response, and nothing is
		// rethrown to the container.
		Q70GestorDeExcepciones.getSingleton().recogerThrowable(ex, request, response);	
	}

	/**
	 * La invocaci&oacute;n a este m&eacute;todo tiene lugar en el momento en el que 
	 * ha de escribirse un registro en el log de navegaci&oacute;n al comienzo del proceso 
	 * de una petici&oacute;n. De esta forma, cualquier gestor de canal que 
	 * herede de esta clase podr&aacute; cambiar el 
	 * funcionamiento por defecto del m&eacute;todo sobreescribi&eacute;ndolo.
	 */
	public void writeNavLogBegin(){
		// Subclasses may override this method. process assigns logNav before calling it.
		if (logNav.isEnabled())
			logNav.log("OK", "ENTRADA");
	}

	/**
	 * La invocaci&oacute;n a este m&eacute;todo tiene lugar en el momento en el que 
	 * ha de escribirse un registro en el log de navegaci&oacute;n al fin del proceso 
	 * de una petici&oacute;n. De esta forma, cualquier gestor de canal que 
	 * herede de esta clase podr&aacute; cambiar el 
	 * funcionamiento por defecto del m&eacute;todo sobreescribi&eacute;ndolo.
	 */
	public void writeNavLogEnd(){
		if (logNav.isEnabled())
			logNav.log("OK", "SALIDA");
	}	



	/**
	 * The context is read from the session attribute "contexto". getSession() creates a session
	 * when the request has none.
	 */
	private void doUserContextPersistence(HttpServletRequest request) throws Exception{
		//Obtener el contexto de sesion
		Q70ContextoEJIE contextoEJIESesion = (Q70ContextoEJIE) request.getSession().getAttribute("contexto");

		//En el caso de que no exista el contexto se ignora.
		if (contextoEJIESesion != null)
			//Realizar la persistencia del contexto de sesión del usuario.
			Q70SesionDatos.getSingleton().doSaveContextosDeSesion(contextoEJIESesion);
	}//doUserContextPersistence


}
