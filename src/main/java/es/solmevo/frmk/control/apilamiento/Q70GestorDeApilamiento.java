package es.solmevo.frmk.control.apilamiento;

import es.solmevo.frmk.conectores.conectorJDBC.Q70ConectorJDBC;
import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70GestorMapeador;
import es.solmevo.frmk.listeners.base.Q70ListenerUtils;
import es.solmevo.frmk.presentacion.base.Q70PasosOPMapping;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70SesionDatos;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.upload.MultipartRequestWrapper;

/**
 * <a name="Q70GestorDeApilamiento.dc"> </a> <b>Colaboraciones :</b>
 * <ol>
 * <li>Proporciona funciones para gestionar el apilamiento de operaciones del <a
 * href="Q70ServletPrincipal.html" target="contenido">servlet principal</a>.
 * </ol>
 * <p>
 * Proporciona los mecanismos necesarios para implementar el apilamiento de di&aacute;logos y contextos dentro de las distintas operaciones de ejecuci&oacute;n.
 * Cada vez que se invoca una suboperaci&oacute;n es necesario proporcionarle elementos como el contexto &oacute; la operaci&oacute;n de retorno.
 * <p>
 * Cuando se termina una suboperaci&oacute;n hay que volver a si misma operaci&oacute;n andar atr&áacute;s &oacute; a otra operaci&oacute;n distinta,
 * para ellor hay que reconstruir ciertos elementos como el di&aacute;logo, el contexto y la operaci&oacute;n de retorno, del estado en que estaban
 * antes de llamar a la suboperaci&oacute;n.
 * <p>
 * Para ello cada vez que se invoca una suboperaci&oacute;n se apilan objetos de la clase <a href="Q70EstructuraDialogo.html" target="contenido">
 * Q70EstructuraDialogo</a> en este gestor. &Eacute;ste objeto contiene tanto el contexto como la operaci&oacute;n de retorno de la operaci&oacute;n
 * invocante. M&aacute;s adelante cuando finaliza la suboperaci&oacute;n y hay que reconstuir el estado se desapila dicha estructura, pudiendo
 * recuperar el estado anterior.
 * <p>
 * Estas estructuras de di&aacute;logo se almacenanson almacadas en Base de Datos en el caso de que el tipo de retorno sea remoto.
 * La Base de Datos se accede mediante el <a href="es.solmevo.frmk.conectores.conectorJDBC.Q70ConectorJDBC.html">
 * Q70ConectorJDBC</a>, por lo que es necesario especificar el nombre del DataSource en el XML de configuraci&oacute;n del
 * <a href="Q70ControlApilamiento.html">control de apilamiento</a>"
 * 
 * @see Q70EstructuraDialogo
 */
public class Q70GestorDeApilamiento implements Q70Arrancable{
		
		/**
		 * Cadena que identifica al componente en los mensajes de traza.
		 */
		private static final String COMPONENTE = "GESTOR_APILAMIENTO";
		
	    /** Para invocar a la clase de trazas. */
	    private static Q70Traza tr = Q70Traza.getSingleton();
	
		/**
	     * La instancia Singleton.
	     */
	    private static Q70GestorDeApilamiento instance = null;
	    	
	    /**
	     * Constante que almacena el key que indentifica la pila de llamadas en sesión.
	     */
	    public static final String PILA_DIALOGO_KEY = "es.solmevo.frmk.control.apilamiento.pila";
	    
	    /**
		 * Determina el dataSource para la conexion a BBDD.
		 */
		private String dataSource = null;
		
		/** Para almacenar el xml de configuración. */
		private String xmlConfiguracion = null;
		
		/**
		 * Constructor.
		 */
		private Q70GestorDeApilamiento() { } 
		
		/**
		 * Funci&oacute;n para obtener la instancia &uacute;nica Singleton del gestor.
		 * 
		 * @return La instancia singleton.
		 */
		public static Q70GestorDeApilamiento getSingleton() {
	        // The instance is created lazily on the first call. Later calls return that same
	        // object.
	        if (null == instance) instance = new Q70GestorDeApilamiento();
	        return instance;
	    }
		
		/**
		 * Obtiene el DataSource.
		 * 
		 * @return El dataSource que se desea utilizar para la conexi&oacute;n a BBDD.
		 */
		public String getDataSource() {
			return dataSource;
		}
	
		/**
		 * Establece el dataSource
		 * 
		 * @param dataSource El dataSource que se desea utilizar.
		 */
		public void setDataSource(String dataSource) {
			this.dataSource = dataSource;
		}
		
		//
		// Métodos Arrancable
		//
		
		/**
		 * M&eacute;todo de carga de la caja.
		 * 
		 * @param xmlConfiguracion Cadena de texto con el nombre del XML de configuraci&oacute;n.
		 * @see es.solmevo.frmk.control.arranque.Q70Arrancable#afterCreate(String)
		 */
		public void afterCreate(String xmlConfiguracion) {
			
			// Se guarda el xml de configuración.
			this.xmlConfiguracion = xmlConfiguracion;
			
			// Se arranca el configurador del gestor de apilamiento.
    		Q70ConfiguradorApilamiento config = new Q70ConfiguradorApilamiento(xmlConfiguracion);
    		// The configurator receives the same XML name that reConfigure passes back in later.
    		config.lanzarConfigurador();
		}
		
		
		/**
		 * M&eacute;todo de ejecuci&oacute;n previa al vaciado de la caja.
		 * 
		 * @see es.solmevo.frmk.control.arranque.Q70Arrancable#beforeDestroy()
		 */
		public void beforeDestroy() { }
		
		
		/**
		 * M&eacute;todo de reconfiguraci&oacute;n de la caja. Restablece el dataSource y vuelve a lanzar la configuraci&oacute;n.
		 * 
		 * @see es.solmevo.frmk.control.arranque.Q70Arrancable#reConfigure()
		 */
		public void reConfigure() {
			
			// Establecemos los valores por defecto...
			
			// DataSource
			this.dataSource = null;
			
			// Creamos de nuevo la caja.
			afterCreate(this.xmlConfiguracion);
		}
		
		
		//
		// Métodos para el funcionamiento interno de la gesti&oacute;n de apilamiento.
		//
		
		/**
		 * Desapila el dialogo de la suboperaci&oacute;n actual.
		 * @param sesion Sesi&oacute;n
		 * @return Q70EstructuraDialogo Di&aacute;logo almacenado en la pila. 
		 *
		 */
		protected Q70EstructuraDialogo popDialog(HttpSession sesion){
			// The stack is changed in place inside the session. An absent or empty stack yields
			// null instead of an EmptyStackException.
			Stack miDialogo = (Stack)sesion.getAttribute(PILA_DIALOGO_KEY);
			if(null == miDialogo || 0 == miDialogo.size()) {
				return null;
			}else {
				return (Q70EstructuraDialogo)miDialogo.pop();
			}
		}
		
		/**
		 * Obtiene el dialogo de la suboperaci&oacute;n actual, sin desapilarlo.
		 * @param sesion Sesi&oacute;n
		 * @return Q70EstructuraDialogo Di&aacute;logo almacenado en la pila. 
		 *
		 */
		protected Q70EstructuraDialogo peekDialog(HttpSession sesion){
			// Same null rules as popDialog, but the stack is left unchanged.
			Stack miDialogo = (Stack)sesion.getAttribute(PILA_DIALOGO_KEY);
			if(null == miDialogo || 0 == miDialogo.size()) {
				return null;
			}else {
				return (Q70EstructuraDialogo)miDialogo.peek();
			}
		}
		
		/**
		 * Apilamos el dialogo de la operacion en curso.
		 * @param sesion Sesi&oacute;n
		 * @param miEstructuraDialogo Di&aacute;logo de la operaci&oacute;n actual.
		 * @return miEstructuraDialogo
		 *
		 */
		protected Q70EstructuraDialogo pushDialog(HttpSession sesion,Q70EstructuraDialogo miEstructuraDialogo){
			// A null structure is neither stacked nor traced, and is returned as is.
			if(null != miEstructuraDialogo) {
				Stack miDialogo = (Stack)sesion.getAttribute(PILA_DIALOGO_KEY);
				if(null == miDialogo) miDialogo = new Stack(); 
				miDialogo.push(miEstructuraDialogo);
				// The attribute is set again on every push, so a stack created just above gets
				// stored in the session.
				sesion.setAttribute(PILA_DIALOGO_KEY,miDialogo);
				
	            // Trazamos si la traza está activa.
	            if (tr.isTraceActive())
	                tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Apilando dialogo de operaci\u00f3n..." + "\n" + miEstructuraDialogo.toString());
			}
			return miEstructuraDialogo;
		}
		
		protected void reset(HttpSession sesion){
			Stack miDialogo = (Stack)sesion.getAttribute(PILA_DIALOGO_KEY);
			if(null != miDialogo) {
				miDialogo.clear();
				// Under the servlet API, setting an attribute to null removes it. The next push
				// therefore starts a new stack.
				sesion.setAttribute(PILA_DIALOGO_KEY,null);
				
	            // Trazamos si la traza está activa.
	            if (tr.isTraceActive())
	                tr.trace(COMPONENTE, Q70TraceLevel.INFO, "La pila del gestor de apilamiento ha sido reiniciada.");
			}
			
		}
		
		/**
		 * M&eacute;todo encargado de comprobar si se está intentando invocar una suboperaci&oacute;n desde una superOperaci&oacute;n.
		 * Para determinar si existe la suboperaci&oacute;n se debe tomar el dialogo con <code>peekDialog</code> y comprobar que no sea null.
		 * Si no ha sido null implica que se ha realizado un retorno desde una suboperaci&oacute;n hacia su superOperaci&oacute;n, independientemente
		 * de que lo haya hecho de forma remota o en local.
		 * 
		 * @param request HttpServletRequest
		 * @return Cierto si existe una subOperacion y debe poder volver a la superOperacion.
		 */
		public boolean isReturnToSuperOp(HttpServletRequest request, String miAccion_op) throws Q70FrameworkException{
			boolean salida = false;
			
			try {
				// The comparison ignores case. The result is true only when a dialog is stacked,
				// whether the call was local or remote.
				if(null != miAccion_op && miAccion_op.equalsIgnoreCase("end")) {	
					
					// Si se realiza un retorno a la Operación Padre...
					Q70EstructuraDialogo auxiliar = peekDialog(request.getSession());
					if(null != auxiliar) {
						
						// Indicamos que se realiza un intento de retorno a la operación padre.
						salida = true;
					}
				}
			}catch(Exception ex) {
				throw new Q70ApilamientoException(this.getClass().toString(),
					      "isReturnToSuperOp",
					      "Error al comprobar si era un retorno de una suboperaci\u00f3n.",
					       ex );
			}
			return salida;
		}
		
		/**
		 * M&eacute;todo encargado de procesar una invocación de retorno desde una suboperación. Se tomará el di&aacute;logo 
		 * de la suboperación y se mapearán los objetos que tenga, sobre la operación principal o sobre otra suboperación. 
		 * <p>
		 * También realizará el retorno hacia la superoperación: si la invocación ha sido remota realiza una redirección
		 * a la ruta de retorno, en caso contrario realiza un forward a la ruta de retorno.
		 * 
		 * @param request HttpServletRequest
		 * @param response HttpServletResponse
		 * @param op Valor del parámetro "op".
		 * @param servlet ActionServlet
		 * @return Cierto si la operaci&oacute;n puede continuar; falso si se ha redirigido la petici&oacute;n.
		 */
		protected boolean processSubOpEnd(HttpServletRequest request,HttpServletResponse response, String op, ActionServlet servlet) throws Q70FrameworkException{
			
			// Estructura de dialogo desapilada.
			Q70EstructuraDialogo miEstructuraDialogo = null;
			
			try {
				if(null != op && op.equalsIgnoreCase("end")) {
	
					// Se obtiene la variable Request real en el caso en el que se esté usando un MultipartRequestWrapper.
					if (request instanceof MultipartRequestWrapper) {
						// The wrapper is replaced by the underlying request, so the session and
						// the dispatcher forward below use the request the container created.
						request = ((MultipartRequestWrapper)request).getRequest();	
					}
					
	                try {
	
	                	HttpSession sesion = request.getSession();

	                	// Obtenemos el contexto de la suboperación.
						Q70ContextoEJIE contexto = (Q70ContextoEJIE)sesion.getAttribute("contexto");
	                	
						miEstructuraDialogo = popDialog(sesion);
	                
						if(null != miEstructuraDialogo) {
							
							// Obtenemos el contexto de la superoperación.
							Q70ContextoEJIE miContexto = miEstructuraDialogo.getContexto();
							
							// Obtenemos la aplicación por defecto.
							List aplicacion = new ArrayList(1);
							// The sub-operation's context list is cut down to its APLICACION
							// context before mapping, so the "todas" mapping copies only from that
							// context into the super-operation context. The full list is put back
							// afterwards. The steps must stay in this order, or the mapping would
							// see every stacked context.
							aplicacion.add(Q70SesionDatos.getSingleton().getContexto(contexto,"APLICACION"));
							
							// Obtenemos y guardamos la lista de contextos actual.
							List listaContextoActual = Q70SesionDatos.getSingleton().getListaContextos(contexto);
							
							// Dejamos en el contexto solo el de aplicación por defecto.
		                	Q70ContextoEJIE contextoAplicacion = Q70SesionDatos.getSingleton().addListaContextos(contexto,aplicacion);
		                	
		                	// Realizamos el mapeo entre los contextos.
		                	Q70GestorMapeador.getSingleton().mapObjects("todas", contextoAplicacion, miContexto);
							
		                	// Devolvemos la lista de contextos original.
		                	Q70ContextoEJIE contextoSubOp = Q70SesionDatos.getSingleton().addListaContextos(contextoAplicacion,listaContextoActual);
		                	
		                	// A&ntilde;adimos el contexto.
		                	if(null == miEstructuraDialogo.getHash()) {
		                		// For a local call the restored super-operation context goes back
		                		// into the session. For a remote call this is skipped, because the
		                		// session is invalidated below and the context travels through the
		                		// database row instead.
		                		sesion.setAttribute("contexto",miContexto);
		                	}
		                	
		                	// Trazamos si la traza está activa.
		                	if (tr.isTraceActive())
		                		tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Contexto de superOperacion " + miContexto.getIdContexto() + " antes de retorno de la subOperaci\u00f3n " + contextoSubOp.getIdContexto() + ": \n" + miContexto.toString());
						}
	                }catch(Exception ex) {
	                
	                	// Trazamos si la traza está activa.
	                	if (tr.isTraceActive())
	                		tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Excepción mapeando el contexto de la suboperación al contexto de la operación.");
	                	
	                	// Lanzamos la excepción.
	                	throw new Q70ApilamientoException(this.getClass().toString(),
								"processSubOpEnd",
								"Excepción mapeando el contexto de la suboperación al contexto de la operación.",
								ex );
					}
	                
	                // Obtenemos los par&aacute;metros de retorno.
	                if(null == miEstructuraDialogo) {
	                	
	                	// Trazamos si la traza está activa.
	                	if (tr.isTraceActive())
	                		tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Operación no invocada como suboperación");
	                	
					}else {
					
						// Obtenemos la ruta de retorno.
						String retPath = miEstructuraDialogo.getRetPath();
						// If the popped structure has no return path, nothing is forwarded or
						// redirected and the method returns true, so the current operation carries
						// on.
						if(null != retPath) {
		                    
							// Si disponemos de hash es una llamada remota, en caso contrario es una llamada local.
							if(null != miEstructuraDialogo.getHash()) {
							
								// Trazamos si la traza está activa.
			                	if (tr.isTraceActive())
			                		tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Operación invocada como suboperación remota [Retorno: " + retPath + "]");
		                    	
		                    	// Se actualiza la estructura de dialogo mapeada en la base de datos.
		                    	updateEstructuraDialogoEnBD(miEstructuraDialogo);
								
								// Se invalida la sesión.
								request.getSession().invalidate();

	                            // Se redirecciona hacia la ruta de retorno remota.
	                    		response.sendRedirect(retPath + "?HASH=" + miEstructuraDialogo.getHash());
	                        	
	                    		// Devolvemos false porque ha habido una redirección.
	                            return false;
		                    }else {
		                    	
		                    	// Trazamos si la traza está activa.
			                	if (tr.isTraceActive())
			                		tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Operación invocada como suboperación [Retorno: " + retPath + "]");
		                    	
		                    	// Obtenemos el request dispatcher de la ruta de retorno.
								RequestDispatcher requestDispatcher = servlet.getServletContext().getRequestDispatcher(retPath);
				
								// Si no disponemos de dispatcher devolvemos un error.
								if (requestDispatcher == null) {
									// When no dispatcher exists for the return path, a 500 error
									// is sent and false is returned, so the caller does not keep
									// writing to the response.
									response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
											servlet.getInternal().getMessage("requestDispatcher", retPath));
									
				        			return false;
								}
				
								// After forwarding, false is returned so the calling servlet stops
								// processing this request.
								requestDispatcher.forward(request, response);
			                    
							   // Devolvemos false porque ha habido una redirección.
			                    return false;
		                    }
						}
					}
				}
			}catch(IOException ex) {
                // Every failure, including those from sendRedirect and forward, reaches the caller
                // as a Q70ApilamientoException.
                throw new Q70ApilamientoException(this.getClass().toString(),
                  "processSubOpEnd",
                  "Excepción de IO",
                   ex );
            }catch(ServletException ex) {
                throw new Q70ApilamientoException(this.getClass().toString(),
                  "processSubOpEnd",
                  "Excepción de Servlet",
                   ex );
            }catch(Exception ex) {
                throw new Q70ApilamientoException(this.getClass().toString(),
                  "processSubOpEnd",
                  "Excepción al procesar el retorno de la subOperación a la superOperación (op. invocante)",
                   ex );
             }
			
        	// Devolvemos que todo ha ido bien.
			return true;
		}
		
		/**
		 * procesa la inicialización de una superOperación. En esta inicialización se debe realizar el mapeo de datos desde el contexto
		 * origen del retorno de la subOperación al contexto de la operación actual. 
		 * <p>
		 * También se debe apilar un nuevo dialogo con el contexto actual y el idContexto al que se debe retornar para luego desapilarlo 
		 * al terminar la suboperación.
		 * 
		 * @param sesion HttpSession
		 * @param opMapping Estructura contendora del dialogo de la suboperación.
		 * @param contexto Contexto actual de la operación superior. 
		 */
		protected void processSuperOpInit(HttpSession sesion,Q70PasosOPMapping opMapping, Q70ContextoEJIE contexto) throws Q70FrameworkException{
			
			// Realizamos el mapeo si lo hemos especificado.
			if(null != opMapping.getMapa() && ! opMapping.getMapa().trim().equals("") ) {
				
	        	// Trazamos si la traza está activa
	        	if (tr.isTraceActive())
	        		tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Procesando mapeo para el contexto. Mapeo: " + opMapping.getMapa());
	
	            try {
	            	
	                // The same context is passed as both source and target, so the named mapping
	                // reorganises objects inside the current context.
	                Q70GestorMapeador.getSingleton().mapObjects(opMapping.getMapa(), contexto, contexto);
	                
	                // Guardamos el contexto.
	                sesion.setAttribute("contexto",contexto);
	            }catch(Exception e) {
	            	
	            	// Trazamos si la traza está activa
	            	if (tr.isTraceActive())
	            		tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "ERROR Procesando mapeo para el contexto. Mapeo: " + opMapping.getMapa());
	            	
	                throw new Q70ApilamientoException(this.getClass().toString(),
								"processSuperOpInit",
								"ERROR Procesando mapeo para el contexto. Mapeo: " + opMapping.getMapa(),
								e);
	            }
	        }
			
			// Apilamos una Q70EstructuraDialogo con los datos de retorno.
			// Indicamos el contexto.
			Q70EstructuraDialogo miEstructuraDialogo = new Q70EstructuraDialogo();
			try {
				// Indicamos el contexto y si devolvemos o no.
				miEstructuraDialogo.setRetPath(opMapping.getSubOpRetPath());
				// The return path and context are set first. In the remote branch the return path
				// is then replaced by its remote URI before the row is written.
				miEstructuraDialogo.setContexto(contexto);
					
				// Si se indica la acción de forma remota, generamos un hash para sincronizar y guardamos la estructura de dialogo.
				if(null != opMapping.getCallOpRemota() && opMapping.getCallOpRemota().trim().equalsIgnoreCase("init")) {
						
					// Trazamos si la traza está activa.
		        	if (tr.isTraceActive())
		        		tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Llamando a suboperación remota.");
				
					// Obtenemos el retPath real.
					miEstructuraDialogo.setRetPath(Q70ListenerUtils.getRemoteURI(miEstructuraDialogo.getRetPath(),sesion));
					
					// Generamos el hash.
					miEstructuraDialogo.setHash(Q70Hash.generateHash());
					
					// Insertamos la estructura de dialogo en la BD.
					insertEstructuraDialogoEnBD(miEstructuraDialogo);
				}
				
				// Apilamos el dialogo de la operaci&oacute;n.
				pushDialog(sesion,miEstructuraDialogo);
			}catch(Exception e) {
				
				// Trazamos en caso de error.
				if (tr.isTraceActive())
	        		tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Excepción apilando la estructura de dialogo para una suboperación.");
				
				// Provocamos el error.
				throw new Q70ApilamientoException(this.getClass().toString(),
							"processSuperOpInit",
							"Excepción apilando la estructura de dialogo para una suboperación.",
							e);
			}
		}
		
		
		/**
		 * M&eacute;todo encargado de inicializar una suboperaci&oacute;n. Invocará esta inicialización para mapear los objetos desde el contexto
		 * que se le ha pasado como parámetro hacia el contexto actual.
		 * 
		 * @param request HttpServletRequest
		 * @param contexto Contexto de la suboperación.
		 */
		protected void processSubOpInit(HttpServletRequest request, Q70ContextoEJIE contexto) throws Q70FrameworkException{
			Q70EstructuraDialogo miEstructuraDialogo = null;
			// This stays non-null only after the parent list has been saved. When it is set,
			// miEstructuraDialogo is non-null as well, so the catch block can read its context.
			List listaContextoSuperOp = null;
			try {
				
				// Si se recibe un hash, se recupera la estructura de dialogo de la BD y se apila.
                if (null != request.getParameter("HASH")){
                	
					// Trazamos si la traza está activa.
					if (tr.isTraceActive())
						tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Suboperación con apilamiento remoto.");
					
                    // A HASH parameter means this sub-operation was called remotely into a session
                    // with no stack yet. The stored structure is loaded and pushed so the peek
                    // below finds it. The select throws rather than returning null when no row
                    // matches.
                    miEstructuraDialogo = selectEstructuraDialogoEnBD(request.getParameter("HASH"));
					pushDialog(request.getSession(),miEstructuraDialogo);
                }
                                    
                // Obtenemos el peek.
            	miEstructuraDialogo = peekDialog(request.getSession());
                
                // A null peek means nothing is stacked, and the operation runs as a main operation
                // with no mapping.
                if (null != miEstructuraDialogo) {
                	
					// Obtenemos el contexto de la operación padre.
                	Q70ContextoEJIE miContexto = miEstructuraDialogo.getContexto();
					
					// Obtenemos y guardamos la lista de contextos de la operación padre.
					listaContextoSuperOp = Q70SesionDatos.getSingleton().getListaContextos(miContexto);
					
                    // Eliminamos las listas de contextos.
                    miContexto = Q70SesionDatos.getSingleton().addListaContextos(miContexto,null);
                    
                    // Mapeamos los objetos de la superOperación en la suboperación.
                    Q70GestorMapeador.getSingleton().mapObjects("todas", miContexto, contexto);
                    
                    // Reconstruimos la lista de contextos original.
                    Q70SesionDatos.getSingleton().addListaContextos(miContexto,listaContextoSuperOp);
					
					// Trazamos si la traza está activa.
					if (tr.isTraceActive())
						tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Contexto de subOperacion despu\u00e9s de invocarse: \n" + contexto.toString());
                }else {
                	
    				// Trazamos si la traza está activa.
    				if (tr.isTraceActive())
    					tr.trace(COMPONENTE, Q70TraceLevel.INFO, "SubOperacion invocada como operación principal.");
                }	
			}catch(Exception ex) {
				// Se devuelve la lista de contextos a la operación padre
				if (null != listaContextoSuperOp) Q70SesionDatos.getSingleton().addListaContextos(miEstructuraDialogo.getContexto(),listaContextoSuperOp);
				
				// Trazamos en caso de error.
				if (tr.isTraceActive())
	        		tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Excepción mapeando el contexto de la operación al contexto de la suboperación.");
				
				// Provocamos el error.
				throw new Q70ApilamientoException(this.getClass().toString(),
							"processSubOpInit",
							"Excepción mapeando el contexto de la operación al contexto de la suboperación.",
							ex );
			}
		}
		
		
		/**
		 * M&eacute;todo encargado de procesar el retorno de una suboperaci&oacute;n cuando ha sido llamada v&iacute;a remota.
		 * 
		 * @param request Request de la operaci&oacute;n actual.
		 */	
		protected void processSuperOpEnd(HttpServletRequest request) throws Q70FrameworkException{		
			Q70EstructuraDialogo miEstructuraDialogo = null;
			
			// Obtenemos el valor del hash.
			String storedHash = getStoredHash(request);

			if (null != storedHash) {
	
				// Obtenemos el parámetro hash.
				String hash = request.getParameter("HASH");
				// The remote return is processed only when the HASH request parameter exactly
				// matches the hash on top of the stack. A missing or different value leaves the
				// stack, the session context and the database row untouched, and the method
				// returns without error.
				if(null != hash && hash.equals(storedHash) ) {
	                try {
	                	
	    				// Trazamos si la traza está activa.
	    				if (tr.isTraceActive())
	    					tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Procesando el retorno de una suboperación con apilamiento remoto.");
	    				
	                	// Popping cannot return null here. storedHash is non-null only when
	                	// peekDialog found a structure on the stack, so the stack holds at least
	                	// one entry. The popped entry only supplies the hash; the context used
	                	// below comes from the row stored in the database.
	                	miEstructuraDialogo = selectEstructuraDialogoEnBD(popDialog(request.getSession()).getHash());
	
						// Comprobamos si no se ha encontrado nada.
						if (null == miEstructuraDialogo.getContexto())
	                        throw new Exception("El contexto que se ha recuperado de la Base de Datos es nulo.");
						
						// Obtenemos el contexto de la operación padre.
	                	Q70ContextoEJIE miContexto = miEstructuraDialogo.getContexto();
	                	
	                	// Obtenemos el contexto de la operación actual.
	                	Q70ContextoEJIE contexto = (Q70ContextoEJIE)request.getSession().getAttribute("contexto");
	                	
						// Obtenemos la aplicación por defecto.
						List aplicacion = new ArrayList(1);
						// As in processSubOpEnd, only the APLICACION context of the stored parent
						// context is exposed while mapping, and the original list is put back
						// afterwards.
						aplicacion.add(Q70SesionDatos.getSingleton().getContexto(miContexto,"APLICACION"));
						
						// Obtenemos y guardamos la lista de contextos actual.
						List listaContextoActual = Q70SesionDatos.getSingleton().getListaContextos(miContexto);
						
						// Dejamos en el contexto solo el de aplicación por defecto.
	                	miContexto = Q70SesionDatos.getSingleton().addListaContextos(miContexto,aplicacion);
	                	
	                	// Realizamos el mapeo entre los contextos.
	                	Q70GestorMapeador.getSingleton().mapObjects("todas", miContexto, contexto);
						
	                	// Devolvemos la lista de contextos original.
	                	miContexto = Q70SesionDatos.getSingleton().addListaContextos(miContexto,listaContextoActual);
	                	
	                	// Guardamos el contexto cargado.
	                	request.getSession().setAttribute("contexto",contexto);
	                	
	                    // Eliminamos el objeto con los datos de la BBDD
	                    deleteEstructuraDialogoEnBD(hash);
						
	                    // Trazamos el fin del apilamiento.
	    				if (tr.isTraceActive())
	    					tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Fin del apilamiento.");
	                }catch(Exception ex) {
	                	
	    				// Trazamos en caso de error.
	    				if (tr.isTraceActive())
	    	        		tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Excepción procesando el retorno de una suboperación remota.");
	
	                    throw new Q70ApilamientoException(this.getClass().toString(),
	                      "processSuperOpEnd",
	                      "Excepción procesando el retorno de una suboperación remota.",
	                      ex );
	                  }
	                }
				}
		}
		
		
		
		/**
		 * M&eacute;todo que devuelve el valor del hash apilado.
		 * 
		 * @param request Request de la operaci&oacute;n actual.
		 * @return String Valor del hash expediente apilado. Si devuelve <code>null</code>
		 * 			significar&aacute; que no hay hash expediente.
		 */
		public String getStoredHash(HttpServletRequest request) {
			
			// The result is null when the stack is empty or its top entry was stacked for a local
			// call, because local structures have no hash.
			String storedHash = null;
			
	        // Obtenemos el peek.
	    	Q70EstructuraDialogo miEstructuraDialogo = peekDialog(request.getSession());
	        if (null != miEstructuraDialogo) {
	        	storedHash = miEstructuraDialogo.getHash();
	        }
			
			return storedHash;
			
		}
		
		
		/**
		 * M&eacute;todo encargado de insertar una estructura serializada en BBDD.
		 * 
		 * @param miEstructuraDialogo Estructura de dialogo a almacenar.
		 */
		protected void insertEstructuraDialogoEnBD(Q70EstructuraDialogo miEstructuraDialogo)	throws Q70FrameworkException{
			
			Connection conn = null;
			OutputStream recipient = null;
	                 
			try {
				
				// Comprobamos si el DataSource es nulo.
	            if (null == getDataSource()) {
	                
					// Trazamos si la traza está activa.
					if (tr.isTraceActive())
						tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Falta la propiedad dataSource en el fichero XML de configuración del gestor de apilamiento.");
	                
	                // This exception is thrown inside the try, so the catch below wraps it again
	                // before it reaches the caller.
	                throw new Q70ApilamientoException(this.getClass().toString(),
	                  "insertEstructuraDialogoEnBD",
	                  "Falta la propiedad dataSource en el fichero XML de configuración del gestor de apilamiento.",
	                  null );
	            }
				
	            // Obtenemos una conexión del conector JDBC y controlamos nosotros el commit.
	            conn = Q70ConectorJDBC.getSingleton().getConnection(getDataSource());
	            // Auto-commit is turned off so that the row inserted with an empty BLOB and the
	            // serialized context are committed together, at the commit inside the
	            // serialization block.
	            conn.setAutoCommit(false);
				
				// Insertamos el registro con un BLOB vacío.
				PreparedStatement archivoUpPS = conn.prepareStatement(
				    "insert into Q7003S00 (HASH, RETPATH, CTXOOPAP)" +
				    " values (?,?,empty_blob())");

				// Guardamos los datos del objeto.
				archivoUpPS.setString(1, miEstructuraDialogo.getHash());
				// The return path is stored alongside the hash, so a later select can rebuild the
				// structure without the session.
				archivoUpPS.setString(2, miEstructuraDialogo.getRetPath());
	
				archivoUpPS.executeUpdate();
				archivoUpPS.close();
	            

	            // Obtenemos el BLOB insertado en BBDD para serializar el contexto en él.
	            PreparedStatement selectPS = conn.prepareStatement(
	                "select CTXOOPAP from Q7003S00 where HASH=? for update");
	            selectPS.setString(1, miEstructuraDialogo.getHash());

				// The row is selected for update, which locks it while its BLOB is written through
				// the driver's stream.
				ResultSet rs = selectPS.executeQuery();
	         
				// Se obtiene el resultado del select.
				if(rs.next()) {
					  
					// Se obtiene el objeto Blob generado.
					Blob blob = rs.getBlob("CTXOOPAP");
					  
					// Llamada por reflexión a getBinaryOutputStream() de la implementación concreta del Blob.
					java.lang.reflect.Method getOutputStream = blob.getClass().getMethod("getBinaryOutputStream", new Class[] {});
					// getBinaryOutputStream is not part of java.sql.Blob, so it is looked up by
					// reflection on the driver's class. If the method does not exist, an exception
					// is raised and the outer catch rolls back.
					recipient = (OutputStream) getOutputStream.invoke(blob, new Object[0]);

					// Se establece y serializa el objeto dentro del canal.
					ObjectOutputStream ms = new ObjectOutputStream(recipient);
					
					try {
						// Obtenemos el contexto de APLICACION.
						List aplicacion = new ArrayList(1);
						// Only the APLICACION context is serialized. The caller's full context
						// list is put back once the object has been written, so the structure in
						// memory ends up with its original list.
						aplicacion.add(Q70SesionDatos.getSingleton().getContexto(miEstructuraDialogo.getContexto(),"APLICACION"));
						
						// Obtenemos la lista de contextos actual y la guardamos en esta variable.
						List listaContextoActual = Q70SesionDatos.getSingleton().getListaContextos(miEstructuraDialogo.getContexto());
						
						// Dejamos solo el contexto de APLICACION en el contexto a serializar.
						miEstructuraDialogo.setContexto( Q70SesionDatos.getSingleton().addListaContextos(miEstructuraDialogo.getContexto(),aplicacion) );
						
						// Escribimos el objeto serializado.					
				        ms.writeObject(miEstructuraDialogo.getContexto());					        
						ms.flush();
						// Closing the object stream also closes the BLOB stream, which completes
						// the write before the commit.
						ms.close();
						
						// Reinsertamos la lista de contextos original.
						miEstructuraDialogo.setContexto(Q70SesionDatos.getSingleton().addListaContextos(miEstructuraDialogo.getContexto(),listaContextoActual) );					          
						              
						// Realizamos el commit sobre la transacción.
						conn.commit();
					}catch(IOException ima) {
						
						// Trazamos si la traza está activa.
						if (tr.isTraceActive())
							tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error serializando el contexto para ser almacenado en Base de Datos.");
						
						throw new Q70ApilamientoException(this.getClass().toString(),
							      "insertEstructuraDialogoEnBD",
							      "Error serializando el contexto para ser almacenado en Base de Datos.",
							       ima );
					}
				}
	            
				// Cerramos todo.
				rs.close();
				selectPS.close();
	            
	            // Restablecemos el autocommit y cerramos la conexión.
	            conn.setAutoCommit(true);
	            conn.close();
	            
				// Trazamos si la traza está activa.
				if (tr.isTraceActive())
					tr.trace(COMPONENTE, Q70TraceLevel.INFO, "La estructura de dialogo para el apilamiento remoto se ha almacenado correctamente en la Base de Datos.");
			}catch(Exception e) {
				
	            // Deshacemos lo insertado, restablecemos el autocommit y cerramos la conexión.
	            try { if(null != conn && !conn.getAutoCommit()) { conn.rollback(); conn.setAutoCommit(true); } }catch(SQLException se) { se.printStackTrace(); }
	            try { if(null != conn) conn.close(); }catch(SQLException se) { se.printStackTrace(); }

	            // Trazamos si la traza está activa.
				if (tr.isTraceActive())
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error insertando la estructura de dialogo en la Base de Datos para un apilamiento remoto.");
				
				throw new Q70ApilamientoException(this.getClass().toString(),
					      "insertEstructuraDialogoEnBD",
					      "Error insertando la estructura de dialogo en la Base de Datos para un apilamiento remoto.",
					       e );
			}
		}
	
	
	
		/**
		 * Este metodo obtiene y devuelve en un objeto serializado del hash
		 * recibido.
		 * @param hash Hash que identifica a la estructura de dialogo.
		 * @return Q70EstructuraDialogo Estructura serializada almacenada en BBDD.
		 */
		protected Q70EstructuraDialogo selectEstructuraDialogoEnBD(String hash) throws Q70FrameworkException {
			
			// Variable que contendrá la estructura de dialogo.
			Q70EstructuraDialogo miEstructuraDialogo = null;
			Connection conn = null;
			PreparedStatement objectPS = null;
	    
			try {
				
				// Obtenemos el DataSource...
				if (null == getDataSource()) {
	                
					// Trazamos si la traza está activa.
					if (tr.isTraceActive())
						tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Falta la propiedad dataSource en el fichero XML de configuración del gestor de apilamiento.");
	                
	                throw new Q70ApilamientoException(this.getClass().toString(),
	                  "selectEstructuraDialogoEnBD",
	                  "Falta la propiedad dataSource en el fichero XML de configuración del gestor de apilamiento.",
	                  null );
	            }
	            
	            // Obtenemos una conexión del conector JDBC.
	            conn = Q70ConectorJDBC.getSingleton().getConnection(getDataSource());
	          

		        // Recuperando los datos de la BBDD...
	            objectPS = conn.prepareStatement(
	                "select HASH, RETPATH, CTXOOPAP from Q7003S00 where HASH = ?");

				objectPS.setString(1, hash);
				ResultSet rs = objectPS.executeQuery();	
				
				// Se obtiene el resultado del select.
				if (rs.next()) {
					
		            // Obtenemos la estructura de dialogo del HASH.
					miEstructuraDialogo = new Q70EstructuraDialogo();
		            // Hash and return path come straight from the row. Only the context needs
		            // deserializing.
		            miEstructuraDialogo.setHash(rs.getString(1));
		            miEstructuraDialogo.setRetPath(rs.getString(2));
		            
		            // Inicializamos la variable con el objeto cargado
		            try {
	            	    // Column 3 holds the context written by insertEstructuraDialogoEnBD. It
	            	    // must deserialize to Q70ContextoEJIE, or the cast fails and a
	            	    // Q70ApilamientoException is thrown.
	            	    ObjectInputStream iS = new ObjectInputStream(rs.getBinaryStream(3));	            	
	            	    miEstructuraDialogo.setContexto((Q70ContextoEJIE)iS.readObject());
	            	    iS.close();
		            }catch(Exception e) {
		            	
		            	// Trazamos si la traza está activa.
		            	if (tr.isTraceActive())
		            		tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error deserializando el contexto al ser recuperado de Base de Datos.");

		                throw new Q70ApilamientoException(this.getClass().toString(),
		  					      "selectEstructuraDialogoEnBD",
		  					      "Error deserializando el contexto al ser recuperado de Base de Datos.",
		  					       e );
		            }
				}
	        
				// Comprobamos que se ha obtenido algún dato.
				if (null == miEstructuraDialogo)
					throw new Exception("No se ha encontrado una estructura de dialogo con dicho hash.");
	        
	            // Trazamos si la traza está activa.
				if (tr.isTraceActive())
					tr.trace(COMPONENTE, Q70TraceLevel.INFO, "La estructura de dialogo para el apilamiento remoto se ha recuperado correctamente de la Base de Datos.");
				
	            // Cerramos todo.
				objectPS.close();
				conn.close();
	        
				// Devolvemos la estructura de dialogo.
				return miEstructuraDialogo;
	    	}catch(Exception e) {
				
	            // Cerramos todo.
	    		try {
	    			// If closing the statement fails, closing the connection is attempted again,
	    			// and any error from that second attempt is ignored.
	    			if(null != objectPS) objectPS.close();
	    			if(null != conn) conn.close();
	    		}catch(SQLException se) {
	    			try {
	    		    	if(null != conn) conn.close();
	    			}catch(SQLException sel) {
	    			}
	            }
				
				// Trazamos si la traza está activa
				if (tr.isTraceActive())
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error recuperando la estructura de dialogo de la Base de Datos para un apilamiento remoto.");
				
				throw new Q70ApilamientoException(this.getClass().toString(),
					      "selectEstructuraDialogoEnBD",
					      "Error recuperando la estructura de dialogo de la Base de Datos para un apilamiento remoto.",
					       e );
			}
		}
	
		
		/**
		 * M&eacute;todo encargado de actualizar una estructura serializada en BBDD.
		 * 
		 * @param miEstructuraDialogo Objeto con la estructura a actualizar.
		 */
		protected void updateEstructuraDialogoEnBD(Q70EstructuraDialogo miEstructuraDialogo) throws Q70FrameworkException{
			
				// Simplemente se borra previamente y se vuelve a introducir.
				deleteEstructuraDialogoEnBD(miEstructuraDialogo.getHash());
				// Delete and insert each open their own connection and commit separately. The
				// delete throws unless exactly one row matched, so only an existing row can be
				// rewritten.
				insertEstructuraDialogoEnBD(miEstructuraDialogo);
		}
		
		
		/**
		 * Este m&eacute;todo elimina el objeto serializado de la BBDD correspondiente al hash recibido.
		 * @param hash Hash que identifica de forma un&iacute;voca los datos almacenados en BBDD que se deben eliminar. 
		 */
		protected void deleteEstructuraDialogoEnBD(String hash) throws Q70FrameworkException {
			
			Connection conn = null;
			PreparedStatement delPS = null;
			
			try {
				
				// Obtenemos el DataSource...
				if (null == getDataSource()) {
	                
					// Trazamos si la traza está activa.
					if (tr.isTraceActive())
						tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Falta la propiedad dataSource en el fichero XML de configuración del gestor de apilamiento.");
	                
	                throw new Q70ApilamientoException(this.getClass().toString(),
	                  "deleteEstructuraDialogoEnBD",
	                  "Falta la propiedad dataSource en el fichero XML de configuración del gestor de apilamiento.",
	                  null );
	            }
	            
	            // Obtenemos una conexión del conector JDBC.
	            conn = Q70ConectorJDBC.getSingleton().getConnection(getDataSource());
              
				delPS = conn.prepareStatement("delete from Q7003S00 where HASH=?");
				delPS.setString(1, hash);
				
				// Comprobamos que solo se ha eliminado una estructura de dialogo.
				if (1 != delPS.executeUpdate()) {
					throw new Exception("El número de filas eliminadas es diferente a 1.");
				}else {
		            
					// Trazamos si la traza está activa.
					if (tr.isTraceActive())
						tr.trace(COMPONENTE, Q70TraceLevel.INFO, "La estructura de dialogo para el apilamiento remoto se ha eliminado correctamente de la Base de Datos.");
				}
	            
	            // Cerramos todo.
				delPS.close();
				conn.close();
			}catch(Exception e) {
				
				// Cerramos todo.
	    		try {
	    			if(null != delPS) delPS.close();
	    			// If closing the statement fails, closing the connection is retried, and
	    			// errors from the retry are dropped.
	    			if(null != conn) conn.close();
	    		}catch(SQLException se) {
	    			try {
	    		    	if(null != conn) conn.close();
	    			}catch(SQLException sel) {
	    			}
	            }

				// Trazamos si la traza está activa.
	            if (tr.isTraceActive())
	            	tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error eliminando la estructura de dialogo en la Base de Datos para el apilamiento remoto.");
				
				throw new Q70ApilamientoException(this.getClass().toString(),
					      "deleteEstructuraDialogoEnBD",
					      "Error eliminando la estructura de dialogo en la Base de Datos para el apilamiento remoto.",
					       e );
			}
		}
		
		
		/**
		 * M&eacute;todo encargado de procesar el apilamiento de contextos.
		 * 
		 * @param request Request.
		 * @param response Response.
		 * @param opMapping Objeto con los datos en los ficheros XML de configuraci&oacute;n.
		 * @param contexto Contexto actual.
		 * @param servlet ActionServlet.
		 * @return boolean Devuelve <code>true</code> si la superoperaci&oacute;n puede continuar.
		 * 			En caso contrario <code>false</code>.
		 */
		public boolean processApilamiento(HttpServletRequest request, HttpServletResponse response, Q70PasosOPMapping opMapping, Q70ContextoEJIE contexto, ActionServlet servlet) throws Q70FrameworkException{
			
			// Si el contexto es nulo se procesará el retorno de una suboperación.
			if (null == contexto) {
				// A null context means this is the return from a sub-operation. The subOp value is
				// passed as the op. processSubOpEnd acts only when it equals "end", ignoring case,
				// and returns true otherwise.
				return processSubOpEnd(request, response, opMapping.getSubOp(), servlet);
	        }else {
	        	
	        	// La suboperación se inicializa con los datos del contexto adecuados.
				if (null != opMapping.getSubOp() && opMapping.getSubOp().equalsIgnoreCase("init"))
					getSingleton().processSubOpInit(request, contexto);
			    
	        	// Añadimos un hijo al apilamiento si no tiene vacio el atributo retPath.
	        	else if (null != opMapping.getSubOpRetPath() && ! opMapping.getSubOpRetPath().trim().equals("")) 
					getSingleton().processSuperOpInit(request.getSession(), opMapping,contexto);
				
				// Realizamos el proceso correspondiente al callOpRemota == "end".
				else if (null != opMapping.getCallOpRemota() && opMapping.getCallOpRemota().trim().equalsIgnoreCase("end") ) 
					getSingleton().processSuperOpEnd(request);
	        }
			// When a context is present, true is always returned. Only processSubOpEnd can report
			// a forward or redirect.
			return true;
		}
	    
}
