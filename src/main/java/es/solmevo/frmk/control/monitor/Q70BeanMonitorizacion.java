/*
 * Exposes monitoring and administration operations by delegating to framework singletons for heap
 * memory, code tables, cache, JDBC thread resources, i18n scopes and user session contexts.
 * Invalidating a user first destroys the user's security session, then drops every session context
 * for the login. validarEstadoAplicacion joins database check messages with a line-by-line
 * comparison of computed values against a results file loaded from application data. Subclasses
 * can replace generarResultados, validarConexionesABD and getNombreFicheroResultados to supply
 * their own checks and file.
 */
package es.solmevo.frmk.control.monitor;

import es.solmevo.frmk.conectores.conectorJDBC.Q70ConectorJDBC;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.control.eventosremotos.Q70GestorEventosRemotos;
import es.solmevo.frmk.infraestructura.internacionalizacion.Q70GestorMensajesi18n;
import es.solmevo.frmk.infraestructura.poolCache.Q70GestorCache;
import es.solmevo.frmk.infraestructura.seguridad.Q70GestorSeguridad;
import es.solmevo.frmk.infraestructura.seguridad.Q70InformacionSeguridadInterface;
import es.solmevo.frmk.infraestructura.seguridad.Q70SeguridadException;
import es.solmevo.frmk.infraestructura.tablas.Q70GestorTablasCodigos;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextosEnMemoriaManejador;
import es.solmevo.frmk.presentacion.sesiondatos.Q70SesionDatos;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70ContextoEJIERuntimeException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Q70BeanMonitorizacion {
	static final String COMPONENTE = "BEAN_MONITORIZACION";
	static final String NOMBRE_FICHERO_RESULTADOS_BEAN_MONITORIZACION = "beanMonitorizacion.txt";

	/**
	 * Free bytes in the heap the JVM currently holds, not in the maximum heap it may grow to.
	 */
	public long getMemorySpace() {
		return Runtime.getRuntime().freeMemory();
	}

	public long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	public List getLoadedTables() {
		return Q70GestorTablasCodigos.getSingleton().getLoadedTables();
	}

	public void reloadTable(String tabla) {
		Q70GestorTablasCodigos.getSingleton().reload(tabla);
	}

	/**
	 * Integer mean of the most recent recorded samples; 0 when none have been recorded yet.
	 */
	public long getAverageAccessTime() {
		return Q70MonitorTiemposAcceso.getSingleton().getAverageTime();
	}

	public List getCachedObjects() {
		return Q70GestorCache.getSingleton().getCachedObjects();
	}

	public void freeCachedObject(String clave) {
		Q70GestorCache.getSingleton().freeCachedObject(clave);
	}

	public int getCacheSize() {
		return Q70GestorCache.getSingleton().getCacheSize();
	}

	public void freeCache() {
		Q70GestorCache.getSingleton().freeCached();
	}

	public List getThreadResources() {
		return Q70ConectorJDBC.getSingleton().getAllThreadResources();
	}

	public void removeThreadResources(Thread threadName) {
		Q70ConectorJDBC.getSingleton().removeThreadResources(threadName);
	}

	public Map getI18NScopes() {
		return Q70GestorMensajesi18n.getSingleton().getScopes();
	}

	public Collection getContextosUsuarios() {
		return Q70SesionDatos.getSingleton().getContextosUsuarios();
	}

	@SuppressWarnings("deprecation")
	public void doInvalidateUsuario(String login) throws Q70SeguridadException {

		// A missing context raises Q70ContextoEJIERuntimeException, which is swallowed and leaves
		// this null, so the security session step is skipped but the session contexts below are
		// still invalidated.
		Q70ContextoEJIE informacionSesion = null;
		try {
			informacionSesion = Q70ContextosEnMemoriaManejador.getContexto("SESIONUSUARIO", login);
		} catch (Q70ContextoEJIERuntimeException e) {
		}

		if (informacionSesion != null) {
			// The stored object must implement Q70InformacionSeguridadInterface or the cast throws
			// ClassCastException.
			Q70InformacionSeguridadInterface infoSeguridadUsuario = (Q70InformacionSeguridadInterface) informacionSesion
					.get("informacionSeguridadUsuario");
			Q70GestorSeguridad.getSingleton().destroySession(infoSeguridadUsuario);
		}

		Q70SesionDatos.getSingleton().invalidateAllContextoSesionUsuario(login);
	}

	public void doInvalidateUsuarioJMS(String login) throws Q70SeguridadException {
		// Local invalidation runs first; if it throws Q70SeguridadException the remote disconnect
		// is not attempted.
		doInvalidateUsuario(login);
		Q70GestorEventosRemotos.getSingleton().desconectarUsuario(login);
	}

	public String consultarEstadoAplicacion() {
		// Same value the base generarResultados computes, so the base check compares this string
		// against the file.
		return "Framework Q70";
	}

	/**
	 * Database messages come first in the result, then file comparison messages; any Throwable,
	 * including a failure opening the file, is rethrown as IllegalStateException naming the
	 * results file.
	 */
	public Object[] validarEstadoAplicacion() {
		try {
			Vector salida = new Vector();

			String valoresResultadosCalculados[] = null;
			String resultadosConexionesBBDD[] = null;
			Object resultadosContraFichero[];

			resultadosConexionesBBDD = validarConexionesABD();
			valoresResultadosCalculados = generarResultados();
			resultadosContraFichero = validarResultadosContraFichero(valoresResultadosCalculados);

			if ((resultadosConexionesBBDD != null) && (resultadosConexionesBBDD.length > 0)) {
				for (int i = 0; i < resultadosConexionesBBDD.length; i++) {
					salida.addElement(resultadosConexionesBBDD[i]);
				}
			}

			if ((resultadosContraFichero != null) && (resultadosContraFichero.length > 0)) {
				for (int i = 0; i < resultadosContraFichero.length; i++) {
					salida.addElement(resultadosContraFichero[i]);
				}
			}

			Object[] resultado = new Object[salida.size()];
			for (int i = 0; i < salida.size(); i++) {
				resultado[i] = salida.elementAt(i);
			}
			return resultado;
		} catch (Throwable e) {
			throw new IllegalStateException("No se ha podido validar el estado de la aplicación con " + getNombreFicheroResultados(), e);
		}

	}

	/**
	 * File line n is trimmed and compared, ignoring case, with trimmed computed value n-1; e.g.
	 * file line "framework q70" against computed "Framework Q70" yields "Q70Prueba 1: Resultado
	 * correcto (framework q70)". Surplus computed values produce no message, and a read error ends
	 * the loop silently, keeping the messages built so far.
	 */
	private Object[] validarResultadosContraFichero(String[] resultadosCalculados) {
		BufferedReader in = new BufferedReader(
				new InputStreamReader(Q70GestorArranqueConfiguracion.getApplicationDataAsStream(getNombreFicheroResultados())));

		Vector vectorFormateado = new Vector();
		Object resultadosFormateados[];
		String linea;

		String resultadoCalculado;
		String valorRegistroFichero;
		int lineaActual = 0;
		try {
			while ((linea = in.readLine()) != null) {
				lineaActual++;
				valorRegistroFichero = linea.trim();
				// Only file lines beyond the computed values reach the else branch and are
				// reported as extra.
				if (resultadosCalculados.length >= lineaActual) {
					resultadoCalculado = resultadosCalculados[lineaActual - 1].trim();
					if (valorRegistroFichero.equalsIgnoreCase(resultadoCalculado)) {
						vectorFormateado.addElement("Q70Prueba " + lineaActual + ": Resultado correcto (" + valorRegistroFichero + ")");
					} else {
						vectorFormateado.addElement("Q70Prueba " + lineaActual + ": Resultado incorrecto (Valor correcto: " + valorRegistroFichero
								+ " Valor calculado: " + resultadoCalculado + ")");
					}
				} else {
					vectorFormateado.addElement("El fichero de resultados incluye un resultado adicional " + valorRegistroFichero
							+ " que no se ha podido comparar");
				}
			}
		} catch (Exception e) {
		}
		try {
			// Closing is done outside the read loop so it still happens after a read error, and
			// close errors are ignored.
			in.close();
		} catch (Exception e) {
		}
		resultadosFormateados = new Object[vectorFormateado.size()];
		for (int i = 0; i < (vectorFormateado.size()); i++) {
			resultadosFormateados[i] = vectorFormateado.elementAt(i);
		}
		return resultadosFormateados;
	}

	/**
	 * Hook for subclasses; each element is checked against the matching line of the results file.
	 */
	protected String[] generarResultados() {
		String valores[] = new String[1];
		valores[0] = "Framework Q70";
		return valores;
	}

	/**
	 * Null means no database messages are added to the validation result.
	 */
	protected String[] validarConexionesABD() {
		return null;
	}

	public String getNombreFicheroResultados() {
		return NOMBRE_FICHERO_RESULTADOS_BEAN_MONITORIZACION;
	}

}
