package es.solmevo.frmk.negocio.operacioninterna;

import es.solmevo.frmk.infraestructura.logs.incidencias.Q70LogIncidencias;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70GestorMapeador;
import es.solmevo.frmk.negocio.adaptadorinvocacion.Q70AdaptadorInvocacion;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

/**
 * Clase Q70OperacionInterna.java
 * 
 */
public class Q70OperacionInterna extends Q70OperacionInternaBase {

	/**
	 * Errors Key
	 */
	public static final String OI_ERROR_KEY ="OI_ERROR";

	private static final String COMPONENTE = "OPERACION_INTERNA";

	private static Q70Traza tr =  Q70Traza.getSingleton();

	private static Q70LogIncidencias logInc = Q70LogIncidencias.getSingleton();

	/**
	 * Método principal del adaptador de operaciones internas, saca de la
	 * configuración y realiza las invocaciones a los procesos que hay que lanzar
	 * en el adaptador.
	 * 
	 * @param contexto
	 */
	public Q70OperacionInternaErrors processOI(Q70ContextoEJIE contexto) {

		// Steps run in a fixed order: pre-entry, entry mapping, post-entry, invocation, pre-exit,
		// exit mapping, post-exit. The first exception skips all remaining steps.
		Q70InformacionInvocacion infoInvocacion;
		Object resultado = null;
		Q70OperacionInternaErrors errores = null;

		// Exceptions never leave processOI, so the caller learns about failures only through the
		// returned errors.
		try {

			// Mapeo de Errores
			errores = new Q70OperacionInternaErrors();

			// Obtener información de sesión.
			this.preProcessMappingEntrada(contexto, this.getConfiguracion(), errores);

			// Mapeo de entrada
			infoInvocacion = new Q70InformacionInvocacion();
			this.processMappingEntrada(infoInvocacion, contexto,
					this.getConfiguracion().getFiMapaInvocacion(), errores);
			this.postProcessMappingEntrada(infoInvocacion, contexto,
					errores);

			// Invocar al adaptador de invocación
			resultado = this.processAdaptadorInvocacion(this
					.getConfiguracion().getFiNombre(), this.getConfiguracion()
					.getFiMetodo(), infoInvocacion.getParametros(),
					infoInvocacion.getTipoParametros(), errores, this
					.getConfiguracion().getFiInitialContextFactory(), this
					.getConfiguracion().getFiProviderURL());

			// Mapeo de retorno
			this.preProcessMappingSalida(resultado, contexto, this
					.getConfiguracion(), errores);
			this.processMappingSalida(resultado, contexto, this
					.getConfiguracion().getFiMapaRetorno(), errores);
			this.postProcessMappingSalida(contexto, errores);

		} catch (Exception e) {
			
			// A failure is recorded under OI_ERROR_KEY, using the configured oiErrorKey as the
			// message key. That key is null if the property was not configured.
			errores.add(OI_ERROR_KEY, new Q70OperacionInternaError(this
					.getConfiguracion().getOiErrorKey()));
			
			if (tr.isTraceActive()){
				
				tr.trace(COMPONENTE, Q70TraceLevel.WARN,"Excepción al procesar una Q70OperacionInterna");

			}
			
			//Lo registramos como incidencia si tenemos activo el flag.
			if (logInc.isEnabled()) {

				// The wrapped exception is built only for the incident log and is never thrown.
				Q70OperacionInternaException excep= new Q70OperacionInternaException(this.getClass().toString(),
						"processOI", "Excepción al procesar una Q70OperacionInterna", e);
				logInc.log(excep, COMPONENTE,"WARN");

			}
			
			
		}

		// The same collection is returned on success and on failure.
		return errores;
	}

	/**
	 * Método que invoca al proceso de obtencion de información de sesión de
	 * datos. Prevalidación del mismo.
	 * 
	 * @param
	 */
	protected void preProcessMappingEntrada(Q70ContextoEJIE contextoEJIE,
			Q70OperacionInternaConfigBean configuracion,
			Q70OperacionInternaErrors errores) throws java.lang.Exception {

	}

	/**
	 * Método que invoca al proceso de mapeo del contexto a la información de
	 * invocación al adaptador.
	 * 
	 * @param informacionInvocacion
	 * @param contextoEJIE
	 * @param mapa
	 *            nombre del mapeo
	 */
	protected void processMappingEntrada(
			Q70InformacionInvocacion informacionInvocacion,
			Q70ContextoEJIE contextoEJIE, String mapa,
			Q70OperacionInternaErrors errores)
	throws java.lang.Exception {		
		
		try{
			
			// A null or blank map name skips the entry mapping and leaves the invocation info as
			// constructed.
			if (null != mapa && mapa.trim().length() != 0){
				
				if (tr.isTraceActive()) {
					
					tr.trace(COMPONENTE, Q70TraceLevel.INFO,"Realizando mapeo de entrada entre contexto de Op y adaptador de invocación.");
					
				}
				
				// The map name comes from fiMapaInvocacion. It maps from the context into the
				// invocation info.
				Q70GestorMapeador.getSingleton().mapObjects(mapa,contextoEJIE,informacionInvocacion);		
			
			} else {
				
				if (tr.isTraceActive()) {
					
					tr.trace(COMPONENTE, Q70TraceLevel.INFO,"No se ha definido mapeo de entrada entre contexto de Op y adaptador de invocación.");
					
				}
			}
			
		} catch ( Exception e){
				
			//Intento informar de la posible incidencia
			
			if (tr.isTraceActive()) {
				
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR,"Excepción procesando el mapeo de parametros del contexto a la operación interna.");
			}
				
			// The exception is wrapped with this step's method name so the failing stage can be
			// identified.
			throw new Q70OperacionInternaException(this.getClass().toString(),
					"processMappingEntrada", "Excepción procesando el mapeo de parametros "
					+ "del contexto a la operación interna.", e);
			
		}
			
	}

		
	/**
	 * Método para tratar los errores de la prevalidación/información de sesión
	 * 
	 * @param
	 */
	protected void postProcessMappingEntrada(
			Q70InformacionInvocacion direccionInvocacion,
			Q70ContextoEJIE sessionData, Q70OperacionInternaErrors errores)
	throws java.lang.Exception {

	}

	/**
	 * Método para llamar al método del adaptador de invocación
	 * Q70AdaptadorInvocacion.java
	 * 
	 * @param nombre
	 *            (String)
	 * @param metodo
	 *            (String)
	 * @param parametros
	 *            (Object[])
	 * @param tipoParametros
	 *            (Class[])
	 */
	protected Object processAdaptadorInvocacion( String nombre,
			String metodo, Object[] parametros, 
			Class[] tipoParametros,
			Q70OperacionInternaErrors errores,
			String initFact,
			String providerUrl)

	throws java.lang.Exception {

		try {
			
			// The name and method come from fiNombre and fiMetodo. The context factory and
			// provider URL are passed on as configured, even when null.
			Object respuesta = Q70AdaptadorInvocacion.invokeFunction(nombre, metodo, parametros,
					tipoParametros,initFact,providerUrl);

			// A Throwable that is returned instead of thrown counts as a failure, so it is never
			// mapped into the context.
			if (respuesta instanceof java.lang.Throwable) {

				throw new Exception(
				"El método invocado por el Adaptador de Invocaciones no ha devuelto el objeto esperado.");
				
			}
			
			return respuesta;
		} catch (Exception e) {
			
			if (tr.isTraceActive()) {
				
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR,"Excepción al llamar al Adaptador de Invocación.");
				
			}

			// Both adapter exceptions and the returned-Throwable case end up in this one wrapped
			// exception.
			throw new Q70OperacionInternaException(this.getClass().toString(),
					"processAdaptadorInvocacion", "Excepción al llamar al Adaptador de Invocación.", e);

		}

	}

	/**
	 * Método previo al mapeo del resultado de la invocación al adaptador
	 * al contexto.
	 * 
	 * @param resultado
	 *            (Object)
	 */
	protected void preProcessMappingSalida(Object resultado,
			Q70ContextoEJIE sessionData, Q70OperacionInternaConfigBean configuracion,
			Q70OperacionInternaErrors errores)
	throws java.lang.Exception {
	
	}

	/**
	 * Método que invoca al proceso de mapeo del resultado de la invocación
	 * al adaptador al contexto.
	 * 
	 * @param resultado
	 *            (Object)
	 * @param sessionData
	 * @param mapa
	 *            nombre del mapeo
	 */
	protected void processMappingSalida(Object resultado,
			Q70ContextoEJIE sessionData, String mapa,
			Q70OperacionInternaErrors errores)
	throws java.lang.Exception {

		try{

			// A null or blank map name skips the exit mapping and leaves the context unchanged.
			if (null != mapa && mapa.trim().length() != 0){
				
				if (tr.isTraceActive()) {
					
					tr.trace(COMPONENTE, Q70TraceLevel.INFO,"Realizando mapeo de salida entre adaptador de invocación y contexto de Op.");
					
				}
				
				// This maps from the invocation result into the context. The result may be null if
				// the adapter returned null.
				Q70GestorMapeador.getSingleton().mapObjects(mapa,resultado,sessionData);		

			} else {
				
				if (tr.isTraceActive()) {
					
					tr.trace(COMPONENTE, Q70TraceLevel.INFO,"No se ha definido mapeo de salida entre adaptador de invocación y contexto de Op.");
					
				}
				
			}
			
		} catch ( Exception e){
				
			//Intento informar de la posible incidencia
			
			if (tr.isTraceActive()) {
				
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR,"Excepción procesando el mapeo de resultados de la operación interna al contexto.");
			
			}
				
			throw new Q70OperacionInternaException(this.getClass().toString(),
					"processMappingSalida", "Excepción procesando el mapeo de resultados "
					+ "de la operación interna al contexto.", e);
			
		}

		
	}

	/**
	 * Método posterior al mapeo de salida de la invocación al adaptador
	 * 
	 * @param contexto
	 *            (Q70ContextoEJIE)
	 * @param errores
	 *            (Q70OperacionInternaErrors)
	 */
	protected void postProcessMappingSalida(Q70ContextoEJIE contexto,
			Q70OperacionInternaErrors errores)
	throws java.lang.Exception {

	}

}
