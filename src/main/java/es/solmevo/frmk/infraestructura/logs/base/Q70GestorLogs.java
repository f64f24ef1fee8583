package es.solmevo.frmk.infraestructura.logs.base;

import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.logs.base.impl.Q70FactoriaLogImpl;
import es.solmevo.frmk.infraestructura.logs.base.impl.Q70GestorDatosComunesImpl;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70GestorDatosComunes;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70Log;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70LogFactory;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Singleton that builds one log per structure under /LOGS/ as the configuration parser reports
 * begin and end events.
 */
public class Q70GestorLogs implements Q70Configurable, Q70Arrancable {
	/**
	 * Path del nodo raiz: si se cumple indica la coincidencia con un nodo relativo
	 * a la configuracion de logs
	 */
	private static final String LOGS_ROOT = "/LOGS/";
	/**
	 * Tamaño del path del nodo raiz (6)
	 */
	private static final int LOGS_ROOT_LENGTH = LOGS_ROOT.length();
	/**
	 * Path de la propiedad que señala la factoria de logs a utilizar
	 */
	private static final String FACTORIA_LOGS = "/CONFIGURACION/FACTORIA_LOGS";
	/**
	 * Path de la propiedad que señala el gestor de datos comunes a utilizar
	 */
	private static final String GESTOR_DATOS_COMUNES = "/CONFIGURACION/GESTOR_DATOS_COMUNES";
	/**
	 * Path de la propiedad que señala si el log interno está activo
	 */
	private static final String LOG_INTERNO_ACTIVO = "/CONFIGURACION/LOG_INTERNO_ACTIVO";
	/**
	 * Delimitador utilizado en las listas de atributos
	 */
	private static final String DELIMITER = ",";

	// Referencias principales
	Q70LogFactory logFactory = null;
	Q70GestorDatosComunes commonDataManager = null;
	/**
	 * Keyed by structure name. Never cleared here, so a reconfiguration replaces logs of the same
	 * name and keeps the rest.
	 */
	HashMap logs = new HashMap();

	// Almacenamiento de la configuración
	Q70ConfiguracionLog conf = null;
	Q70ConfiguracionLogs configuracionLogs = new Q70ConfiguracionLogs();

	public Q70ConfiguracionLogs getConfiguracionLogs() {
		return configuracionLogs;
	}

	private static Q70GestorLogs logManager;

	/**
	 * Synchronized so concurrent first callers get the same instance.
	 */
	public static synchronized Q70GestorLogs getSingleton() {
		if (logManager == null) {
			logManager = new Q70GestorLogs();
		}
		return logManager;
	}

	/**
	 * Default factory and common data manager exist before any configuration, so flushing works
	 * even if no file was read.
	 */
	private Q70GestorLogs() {

		// Creación inicial por defecto
		logFactory = new Q70FactoriaLogImpl();
		commonDataManager = new Q70GestorDatosComunesImpl();
	}

	public Q70GestorDatosComunes getCommonDataManager() {
		return commonDataManager;
	}

	/**
	 * Returns null for a name that no configured structure produced.
	 */
	public Q70Log getLog(String key) {
		return (Q70Log) logs.get(key);
	}

	public void flushPendingMessages() {
		logFactory.flushAll();
	}

	// /////////////////////////////////////////////
	// Métodos Q70Configurable

	public void beginConfiguration() {
		if (Q70LogInterno.isEnabled())
			Q70LogInterno.log("INICIO CONFIGURACION");
	}

	public void endConfiguration() {
		if (Q70LogInterno.isEnabled())
			Q70LogInterno.log("FIN CONFIGURACION");
	}

	public void beginList(String name, String value, String path) {
		if (Q70LogInterno.isEnabled()) {
			Q70LogInterno.log("Inicio Lista: " + name + "\n  Nivel = " + value + "\n  Path = " + path + "\n");
		}

	}

	public void endList(String name, String value, String path) {
		if (Q70LogInterno.isEnabled()) {
			Q70LogInterno.log("Fin Lista: " + name + "\n  Nivel = " + value + "\n  Path = " + path + "\n");
		}
	}

	public void beginStructure(String name, String value, String path) {
		if (Q70LogInterno.isEnabled()) {
			Q70LogInterno.log("Inicio Estrutura: " + name + "\n  Nivel = " + value + "\n  Path = " + path + "\n");
		}

		// Every path reaching here must have at least 6 characters, or substring throws. A nested
		// structure under /LOGS/ also starts a fresh configuration.
		if (path.substring(0, LOGS_ROOT_LENGTH).equals(LOGS_ROOT)) {
			// Inicio de una nueva configuración de Log
			conf = new Q70ConfiguracionLog();
		}
	}

	public void endStructure(String name, String value, String path) {
		if (Q70LogInterno.isEnabled()) {
			Q70LogInterno.log("Fin Estructura: " + name + "\n" + "      Nivel = " + value + "\n" + "      Path = " + path);
		}

		// Builds and registers the log with the configuration gathered since the matching
		// beginStructure. A repeated name overwrites the earlier entry.
		if (path.substring(0, LOGS_ROOT_LENGTH).equals(LOGS_ROOT)) {
			// Fin de la configueración de un log

			// Verificar las propiedades mínimas y añadir las
			// que falten con el valor por defecto
			defaultConfiguration(name);

			Q70Log l = logFactory.getLog(name, conf, commonDataManager);
			logs.put(name, l);
			configuracionLogs.setConfiguracion(name, conf);
		}
	}

	/**
	 * Configura los atributos genericos y del mensaje con valor por defecto si no
	 * estan
	 * 
	 * @param nameConf
	 *          nombre de la configuracion del log.
	 */
	private void defaultConfiguration(String nameConf) {
		if (conf.getProperty(Q70ConstantesLogs.ATRIBUTOS_GENERICOS) == null) {
			conf.setProperty(Q70ConstantesLogs.ATRIBUTOS_GENERICOS, Q70ConstantesLogs.getDefaultGenericColumns(nameConf));
		}
		if (conf.getProperty(Q70ConstantesLogs.ATRIBUTOS_MENSAJE) == null) {
			conf.setProperty(Q70ConstantesLogs.ATRIBUTOS_MENSAJE, Q70ConstantesLogs.getDefaultMessageColumns(nameConf));
		}
	}

	public void beginProperty(String name, String value, String level, String path) {
		if (Q70LogInterno.isEnabled()) {
			Q70LogInterno.log("Inicio Propiedad: " + name + "\n" + "      Valor = " + value + "\n" + "      Nivel = " + level + "\n" + "      Path = " + path);
		}

		// Checked before the /LOGS/ prefix. Configuration can only switch the internal log on,
		// never off.
		if (path.equals(LOG_INTERNO_ACTIVO)) {
			if (!Q70LogInterno.isEnabled()) {
				if (value.toUpperCase().equals(Q70ConstantesLogs.SI)) {
					Q70LogInterno.setEnabled(true);
					Q70LogInterno.log("Inner Logger enabled");
					// Repeats the opening message, which the check above skipped while the
					// internal log was still off.
					Q70LogInterno.log("Inicio Propiedad: " + name + "\n" + "      Valor = " + value + "\n" + "      Nivel = " + level + "\n" + "      Path = " + path);
				}
			}

		} else if (path.substring(0, LOGS_ROOT_LENGTH).equals(LOGS_ROOT)) {
			// Propiedad de un log
			// Almacenar la propiedad encontrada en la configuración en curso
			conf.setProperty(name, value);
		}
	}

	public void endProperty(String name, String value, String path) {
		if (Q70LogInterno.isEnabled()) {
			Q70LogInterno.log("Fin Propiedad: " + name + "\n" + "      Nivel = " + value + "\n" + "      Path = " + path);
		}
	}

	String fileName = null;

	private void configure(String fileName) {

		InputStream fis = Q70GestorArranqueConfiguracion.getResourceAsStream(fileName);
		// A missing file is not an error: existing logs stay as they are.
		if (null == fis) {
			if (Q70LogInterno.isEnabled()) {
				Q70LogInterno.log("No existe el fichero de configuración de logs: " + fileName);
			}
			return;
		}
		Q70Configurador conf = new Q70Configurador(this, fis);

		// Parse errors are only reported, and logs already registered before the failure remain.
		try {
			conf.generateConfiguration();
		} catch (Exception e) {
			Q70LogInterno.log("Error al leer el fichero de configuración de Logs \n" + e.getMessage());
			e.printStackTrace();
		}

	}

	public void afterCreate(String configFileName) {
		this.fileName = configFileName;
		if (Q70LogInterno.isEnabled()) {
			Q70LogInterno.log("After create called: \n        fileName= " + this.fileName);
		}

		configure(fileName);

	}

	public void reConfigure() {
		if (Q70LogInterno.isEnabled()) {
			Q70LogInterno.log("Reconfigure called");
		}

		// Reuses the name given to afterCreate, so it rereads the same file.
		configure(fileName);
	}

	public void beforeDestroy() {
		if (Q70LogInterno.isEnabled()) {
			Q70LogInterno.log("Before destroy called");
		}

		// flush pending messages to the log
		flushPendingMessages();

	}

}
