/*
 * Holds the fixed strings used by the logging code: configuration keys, log and destination names,
 * code values written into records, and column layouts. Each layout is a comma-joined list of
 * entries, each a column name followed by a size in parentheses, built by concatenating the name,
 * SIZE_ and DELIMITER constants. A static block files one generic layout and one message layout
 * under each log name and under DEFAULT, and two static lookups return them by name. Every member
 * is static.
 */
package es.solmevo.frmk.infraestructura.logs.base;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc Clase que contiene las constantes necesarias por las clases de log de la aplicación.
 *
 */
public class Q70ConstantesLogs {

	/**
	 * The only constructor is private, so no code outside this class can create an instance.
	 */
	private Q70ConstantesLogs() {
		super();
	}

	// ================================
	// CONSTANTES GENÉRICAS PARA FICHEROS DE CONFIGURACION
	// ================================
	public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss SSS";
	/**
	 * Being static final String literals, these are compile-time constants that Java copies into
	 * each class that uses them, so a changed value reaches other classes only after those are
	 * recompiled.
	 */
	public static final String TIMESTAMP = "TIMESTAMP";
	public static final String DESTINO = "DESTINO";

	// ================================
	// CONSTANTES GENERALES PARA DESTINO
	// ================================

	// CONSTANTES GENERALES PARA DESTINO / FICHEROS
	public static final String TARGET_SIZE_BACKUP_FILE = "FICHERO_BACKUP_VOLUMEN";
	public static final String TARGET_DATE_BACKUP_FILE = "FICHERO_BACKUP_TIEMPO";

	// CONSTANTES GENERALES PARA DESTINO / BASE DE DATOS
	public static final String TARGET_DATABASE = "BASE_DATOS";

	// CONSTANTES GENERALES PARA DESTINO / CONSOLA
	public static final String TARGET_CONSOLE = "CONSOLA";

	// ================================
	// CONSTANTES GENERALES PARA LOGS
	// ================================
	public static final String ACTIVO = "ACTIVO"; // Generico

	// OJO VALORES EN CASTELLANO
	public static final String SI = "SI"; // Generico
	public static final int LOG_NAME_SIZE = 17;

	// CONSTANTES GENERALES PARA LOGS ESPECIFICOS
	public static final String TABLA = "TABLA"; // Log Specific
	/**
	 * Serves both as a log-specific setting key and as a column name in MESSAGE_COLUMNS_ACCESOS,
	 * so changing its value changes both uses at once.
	 */
	public static final String DATASOURCE = "DATASOURCE"; // Log Specific

	// CONSTANTES GENERALES PARA DESTINO / FICHEROS
	public static final String FICHERO = "FICHERO"; // Target Specific

	public static final String PATRON_FRECUENCIA = "PATRON_FRECUENCIA"; // Target Specific
	public static final String TAMANO_MAXIMO = "TAMANO_MAXIMO"; // Target Specific

	// CONSTANTES GENERALES PARA DESTINO / BASE DE DATOS
	public static final String BUFFERSIZE = "BUFFERSIZE"; // Target Specific

	public static final String ATRIBUTOS_GENERICOS = "ATRIBUTOS_GENERICOS"; // Target Specific
	/**
	 * The two names mirror the two kinds of layout returned by getDefaultGenericColumns and
	 * getDefaultMessageColumns.
	 */
	public static final String ATRIBUTOS_MENSAJE = "ATRIBUTOS_MENSAJE"; // Target Specific

	// CONSTANTES GENERALES DE MENSAJES
	public static final String ERROR_CONFIGURACION_LOG = "El log debe ser configurado antes de usarse"; // Mensajes
	public static final String ERROR_CONFIGURACION_TRAZA = "La traza debe ser configurada antes de usarse"; // Mensajes

	// NOMBRES DE LOGS
	public static final String LOG_INCIDENCIAS = "LOG_INCIDENCIAS";
	/**
	 * Each of these names, along with DEFAULT, is a key of both layout maps filled in the static
	 * block; TRAZA is the only one whose value differs from its constant name, holding "TRACER".
	 */
	public static final String LOG_ACCESOS = "LOG_ACCESOS";
	public static final String LOG_NAVEGACION = "LOG_NAVEGACION";
	public static final String LOG_TRANSACCIONES = "LOG_TRANSACCIONES";
	public static final String LOG_CONECTORES = "LOG_CONECTORES";
	public static final String TRAZA = "TRACER";

	// TIPOS DE ACCESO
	public static final String TIPO_ACCESO_LECTURA = "LECTURA";
	/**
	 * MODIFICACION, the longest access type here, has 12 characters, which matches the 12 given by
	 * SIZE_TIPO_ACCESO.
	 */
	public static final String TIPO_ACCESO_MODIFICACION = "MODIFICACION";
	public static final String TIPO_ACCESO_BORRADO = "BORRADO";
	public static final String TIPO_ACCESO_INSERT = "INSERT";
	public static final String TIPO_ACCESO_CREATE = "CREATE";

	// RESPUESTAS DE NAVEGACION
	public static final String RESPUESTA_NAVEGACION_OK = "OK";
	/**
	 * Several groups here reuse the same strings, such as OK and ERROR, so a value alone does not
	 * tell which group it was taken from.
	 */
	public static final String RESPUESTA_NAVEGACION_ERROR = "ERROR";
	public static final String RESPUESTA_NAVEGACION_ANOMALA = "NAV ANOMALA";

	// TIPO DE NAVEGACION
	public static final String TIPO_NAVEGACION_ENTRADA = "ENTRADA";
	public static final String TIPO_NAVEGACION_SALIDA = "SALIDA";

	// RESPUESTAS DE TRANSACCIONES
	public static final String RESPUESTA_TX_OK = "OK";
	public static final String RESPUESTA_TX_ERROR = "ERROR";
	public static final String RESULTADO_TX_COMMIT = "COMMIT";
	public static final String RESULTADO_TX_ROLLBACK = "ROLLBACK";
	public static final String RESULTADO_TX_NA = "NA"; // No Aplica

	// RESPUESTAS DE CONECTORES
	public static final String RESULTADO_CONECTORES_OK = "OK";
	public static final String RESULTADO_CONECTORES_ERROR = "ERROR";

	// ATRIBUTOS DE COLUMNAS EN LOG DE INCIDENCIAS
	public static final String APLICACION = "APLICACION";
	/**
	 * Each SIZE_ value is text with its parentheses included and is appended directly after its
	 * column name; for example APLICACION + SIZE_APLICACION gives "APLICACION(15)".
	 */
	public static final String SIZE_APLICACION = "(15)";
	public static final String COD_PAIS = "COD_PAIS";
	public static final String SIZE_COD_PAIS = "(2)";
	public static final String CANAL = "CANAL";
	public static final String SIZE_CANAL = "(10)";
	public static final String COD_ENTIDAD = "COD_ENTIDAD";
	public static final String SIZE_COD_ENTIDAD = "(15)";
	public static final String ID_USUARIO = "ID_USUARIO";
	public static final String SIZE_ID_USUARIO = "(25)";
	public static final String ID_SESION = "ID_SESION";
	public static final String SIZE_ID_SESION = "(25)";
	public static final String COD_OPERACION = "COD_OPERACION";
	public static final String SIZE_COD_OPERACION = "(10)";
	public static final String NUM_OPERACION = "NUM_OPERACION";
	public static final String SIZE_NUM_OPERACION = "(10)";
	public static final String COD_PAGINA = "COD_PAGINA";
	public static final String SIZE_COD_PAGINA = "(10)";
	public static final String NUM_PAGINA = "NUM_PAGINA";
	public static final String SIZE_NUM_PAGINA = "(10)";

	// ATRIBUTOS DE LOGS DE TIPO ACCESO
	public static final String COD_FUNCION = "COD_FUNCION";
	public static final String TABLA_ACCEDIDA = "TABLA_ACCEDIDA";
	public static final String TIPO_ACCESO = "TIPO_ACCESO";
	public static final String COD_RESPUESTA = "COD_RESPUESTA";

	// ATRIBUTOS DE LOGS DE TIPO CONECTOR
	public static final String TIPO_CONECTOR = "TIPO_CONECTOR";
	public static final String MENSAJE_ENVIADO = "MENSAJE_ENVIADO";
	public static final String CODIGO_RESPUESTA = "CODIGO_RESPUESTA";
	/**
	 * Some columns are shared between logs: COD_FUNCION appears in the accesos and conectores
	 * message layouts, and RESULTADO_TRANSACCION and DATOS_RESPUESTA appear in both the conectores
	 * and transacciones layouts.
	 */
	public static final String RESULTADO_TRANSACCION = "RESULTADO_TRANSACCION";
	public static final String DATOS_RESPUESTA = "DATOS_RESPUESTA";

	// ATRIBUTOS DE LOGS DE TIPO NAVEGACION
	public static final String TIPO_SALIDA = "TIPO";

	// ATRIBUTOS DE LOGS DE TIPO INCIDENCIA
	public static final String COMPONENTE = "COMPONENTE";
	public static final String EXCEPCION = "EXCEPCION";
	public static final String GRAVEDAD = "GRAVEDAD";
	public static final String PILA = "PILA";

	// ATRIBUTOS DE LOGS DE TIPO TRANSACCIONES
	public static final String COD_FUNCION_NEGOCIO = "COD_FUNCION_NEGOCIO";
	public static final String METODO_FUNCION_NEGOCIO = "METODO_FUNCION_NEGOCIO";
	public static final String DATOS_FUNCION_NEGOCIO = "DATOS_FUNCION_NEGOCIO";

	// ATRIBUTOS DE LOGS DE TIPO TRAZA
	public static final String NIVEL = "NIVEL";
	public static final String MENSAJE = "MENSAJE";

	// ATRIBUTOS DE COLUMNAS EN LOG DE ACCESOS
	public static final String SQL = "SQL";

	/**
	 * Key under which both maps hold a fallback layout. The getters never substitute it on their
	 * own, so a caller that wants it must ask for DEFAULT by name.
	 */
	public static final String DEFAULT = "DEFAULT";

	// CONSTANTES LOCALES
	public static final String DELIMITER = ",";

	/**
	 * Sizes for the message columns. Like the sizes above they are appended raw, so DELIMITER only
	 * ever separates whole name(size) entries.
	 */
	public static final String SIZE_COD_FUNCION = "(15)";
	public static final String SIZE_DATASOURCE = "(15)";
	public static final String SIZE_TABLA_ACCEDIDA = "(30)";
	public static final String SIZE_TIPO_ACCESO = "(12)";
	public static final String SIZE_COD_RESPUESTA = "(10)";

	public static final String SIZE_TIPO_CONECTOR = "(15)";
	public static final String SIZE_MENSAJE_ENVIADO = "(255)";
	public static final String SIZE_CODIGO_RESPUESTA = "(10)";
	public static final String SIZE_RESULTADO_TRANSACCION = "(10)";
	public static final String SIZE_DATOS_RESPUESTA = "(255)";

	public static final String SIZE_TIPO_SALIDA = "(10)";

	public static final String SIZE_COMPONENTE = "(25)";
	public static final String SIZE_EXCEPCION = "(100)";
	public static final String SIZE_GRAVEDAD = "(10)";
	public static final String SIZE_PILA = "(0)";

	public static final String SIZE_COD_FUNCION_NEGOCIO = "(25)";
	public static final String SIZE_METODO_FUNCION_NEGOCIO = "(25)";
	public static final String SIZE_DATOS_FUNCION_NEGOCIO = "(100)";

	public static final String SIZE_NIVEL = "(10)";
	public static final String SIZE_MENSAJE = "(255)";

	public static final String SIZE_SQL = "(255)";
	public static final String SIZE_DEFAULT = "(15)";

	// CONSTANTES GLOBALES
	public static final String GENERIC_COLUMNS_INCIDENCIAS = APLICACION + SIZE_APLICACION + DELIMITER + COD_PAIS + SIZE_COD_PAIS
			+ DELIMITER + CANAL + SIZE_CANAL + DELIMITER + COD_ENTIDAD + SIZE_COD_ENTIDAD + DELIMITER + ID_USUARIO
			+ SIZE_ID_USUARIO + DELIMITER + ID_SESION + SIZE_ID_SESION + DELIMITER + COD_OPERACION + SIZE_COD_OPERACION
			+ DELIMITER + NUM_OPERACION + SIZE_NUM_OPERACION;

	public static final String GENERIC_COLUMNS__ACCESOS = APLICACION + SIZE_APLICACION + DELIMITER + COD_PAIS + DELIMITER
			+ CANAL + SIZE_CANAL + DELIMITER + COD_ENTIDAD + SIZE_COD_ENTIDAD + DELIMITER + ID_USUARIO + SIZE_ID_USUARIO
			+ DELIMITER + ID_SESION + SIZE_ID_SESION + DELIMITER + COD_OPERACION + SIZE_COD_OPERACION + DELIMITER + NUM_OPERACION
			+ SIZE_NUM_OPERACION;

	public static final String GENERIC_COLUMNS_NAVEGACION = APLICACION + SIZE_APLICACION + DELIMITER + COD_PAIS + SIZE_COD_PAIS
			+ DELIMITER + CANAL + SIZE_CANAL + DELIMITER + COD_ENTIDAD + SIZE_COD_ENTIDAD + DELIMITER + ID_USUARIO + SIZE_ID_USUARIO
			+ DELIMITER + ID_SESION + SIZE_ID_SESION + DELIMITER + COD_OPERACION + SIZE_COD_OPERACION + DELIMITER + NUM_OPERACION
			+ SIZE_NUM_OPERACION + DELIMITER + COD_PAGINA + SIZE_COD_PAGINA + DELIMITER + NUM_PAGINA + SIZE_NUM_PAGINA;

	/**
	 * The transacciones and conectores generic layouts list the same eight columns and sizes as
	 * incidencias, from APLICACION to NUM_OPERACION; navegacion adds COD_PAGINA and NUM_PAGINA,
	 * for ten columns.
	 */
	public static final String GENERIC_COLUMNS_TRANSACCIONES = APLICACION + SIZE_APLICACION + DELIMITER + COD_PAIS + SIZE_COD_PAIS
			+ DELIMITER + CANAL + SIZE_CANAL + DELIMITER + COD_ENTIDAD + SIZE_COD_ENTIDAD + DELIMITER + ID_USUARIO + SIZE_ID_USUARIO
			+ DELIMITER + ID_SESION + SIZE_ID_SESION + DELIMITER + COD_OPERACION + SIZE_COD_OPERACION + DELIMITER + NUM_OPERACION
			+ SIZE_NUM_OPERACION;

	public static final String GENERIC_COLUMNS_CONECTORES = APLICACION + SIZE_APLICACION + DELIMITER + COD_PAIS + SIZE_COD_PAIS
			+ DELIMITER + CANAL + SIZE_CANAL + DELIMITER + COD_ENTIDAD + SIZE_COD_ENTIDAD + DELIMITER + ID_USUARIO + SIZE_ID_USUARIO
			+ DELIMITER + ID_SESION + SIZE_ID_SESION + DELIMITER + COD_OPERACION + SIZE_COD_OPERACION + DELIMITER + NUM_OPERACION
			+ SIZE_NUM_OPERACION;

	public static final String GENERIC_COLUMNS_DEFAULT = APLICACION + SIZE_APLICACION + DELIMITER + COD_PAIS + DELIMITER + CANAL
			+ SIZE_CANAL + DELIMITER + COD_ENTIDAD + SIZE_COD_ENTIDAD + DELIMITER + ID_USUARIO + SIZE_ID_USUARIO + DELIMITER
			+ ID_SESION + SIZE_ID_SESION + DELIMITER + COD_OPERACION + SIZE_COD_OPERACION + DELIMITER + NUM_OPERACION
			+ SIZE_NUM_OPERACION + DELIMITER + COD_PAGINA + SIZE_COD_PAGINA + DELIMITER + NUM_PAGINA + SIZE_NUM_PAGINA;

	public static final String GENERIC_COLUMNS_TRACER = APLICACION + SIZE_APLICACION + DELIMITER + COD_PAIS + DELIMITER + CANAL + SIZE_CANAL + DELIMITER
			+ COD_ENTIDAD + SIZE_COD_ENTIDAD + DELIMITER + ID_USUARIO + SIZE_ID_USUARIO + DELIMITER + ID_SESION + SIZE_ID_SESION
			+ DELIMITER + COD_OPERACION + SIZE_COD_OPERACION + DELIMITER + NUM_OPERACION + SIZE_NUM_OPERACION + DELIMITER + COD_PAGINA
			+ SIZE_COD_PAGINA + DELIMITER + NUM_PAGINA + SIZE_NUM_PAGINA;

	public static final String MESSAGE_COLUMNS_ACCESOS = COD_FUNCION + SIZE_COD_FUNCION + DELIMITER + DATASOURCE + SIZE_DATASOURCE
			+ DELIMITER + TABLA_ACCEDIDA + SIZE_TABLA_ACCEDIDA + DELIMITER + SQL + SIZE_SQL + DELIMITER + TIPO_ACCESO + SIZE_TIPO_ACCESO
			+ DELIMITER + COD_RESPUESTA + SIZE_COD_RESPUESTA;

	public static final String MESSAGE_COLUMNS_INCIDENCIAS = COMPONENTE + SIZE_COMPONENTE + DELIMITER + EXCEPCION + SIZE_EXCEPCION
			+ DELIMITER + GRAVEDAD + SIZE_GRAVEDAD + DELIMITER + PILA + SIZE_PILA;

	/**
	 * Traced: COD_RESPUESTA + "(10)" + "," + TIPO_SALIDA + "(10)" yields
	 * "COD_RESPUESTA(10),TIPO(10)". The column is called TIPO because TIPO_SALIDA holds that
	 * string.
	 */
	public static final String MESSAGE_COLUMNS_NAVEGACION = COD_RESPUESTA + SIZE_COD_RESPUESTA + DELIMITER + TIPO_SALIDA
			+ SIZE_TIPO_SALIDA;

	public static final String MESSAGE_COLUMNS_TRANSACCIONES = COD_FUNCION_NEGOCIO + SIZE_COD_FUNCION_NEGOCIO + DELIMITER
			+ METODO_FUNCION_NEGOCIO + SIZE_METODO_FUNCION_NEGOCIO + DELIMITER + DATOS_FUNCION_NEGOCIO + SIZE_DATOS_FUNCION_NEGOCIO
			+ DELIMITER + COD_RESPUESTA + SIZE_COD_RESPUESTA + DELIMITER + RESULTADO_TRANSACCION + SIZE_RESULTADO_TRANSACCION
			+ DELIMITER + DATOS_RESPUESTA + SIZE_DATOS_RESPUESTA;

	public static final String MESSAGE_COLUMNS_CONECTORES = COD_FUNCION + SIZE_COD_FUNCION + DELIMITER + TIPO_CONECTOR
			+ SIZE_TIPO_CONECTOR + DELIMITER + MENSAJE_ENVIADO + SIZE_MENSAJE_ENVIADO + DELIMITER + CODIGO_RESPUESTA
			+ SIZE_CODIGO_RESPUESTA + DELIMITER + RESULTADO_TRANSACCION + SIZE_RESULTADO_TRANSACCION + DELIMITER + DATOS_RESPUESTA
			+ SIZE_DATOS_RESPUESTA;

	public static final String MESSAGE_COLUMNS_TRACER = COMPONENTE + SIZE_COMPONENTE + DELIMITER + NIVEL + SIZE_NIVEL + DELIMITER
			+ MENSAJE + SIZE_MENSAJE;

	/**
	 * Unlike every other layout, this is a single column name with no size, and it is the same
	 * string as MENSAJE.
	 */
	public static final String MESSAGE_COLUMNS_DEFAULT = "MENSAJE";

	/**
	 * Maps from log name to layout string. They are filled once in the static block below and
	 * afterwards only read through the two getters.
	 */
	private static Map defaultGenericColumns = new HashMap();
	private static Map defaultMessageColumns = new HashMap();

	static {
		// This block must stay after the two map declarations. Static initializers run in textual
		// order, and Java rejects reading a static field by simple name before its declaration.
		defaultGenericColumns.put(LOG_INCIDENCIAS, GENERIC_COLUMNS_INCIDENCIAS);
		defaultGenericColumns.put(LOG_ACCESOS, GENERIC_COLUMNS__ACCESOS);
		defaultGenericColumns.put(LOG_NAVEGACION, GENERIC_COLUMNS_NAVEGACION);
		defaultGenericColumns.put(LOG_TRANSACCIONES, GENERIC_COLUMNS_TRANSACCIONES);
		defaultGenericColumns.put(LOG_CONECTORES, GENERIC_COLUMNS_CONECTORES);
		defaultGenericColumns.put(TRAZA, GENERIC_COLUMNS_TRACER);
		defaultGenericColumns.put(DEFAULT, GENERIC_COLUMNS_DEFAULT);

		defaultMessageColumns.put(LOG_INCIDENCIAS, MESSAGE_COLUMNS_INCIDENCIAS);
		defaultMessageColumns.put(LOG_ACCESOS, MESSAGE_COLUMNS_ACCESOS);
		defaultMessageColumns.put(LOG_NAVEGACION, MESSAGE_COLUMNS_NAVEGACION);
		defaultMessageColumns.put(LOG_TRANSACCIONES, MESSAGE_COLUMNS_TRANSACCIONES);
		defaultMessageColumns.put(LOG_CONECTORES, MESSAGE_COLUMNS_CONECTORES);
		defaultMessageColumns.put(TRAZA, MESSAGE_COLUMNS_TRACER);
		defaultMessageColumns.put(DEFAULT, MESSAGE_COLUMNS_DEFAULT);
	}

	/**
	 * Returns the message layout filed under logName, or null for any name the static block did
	 * not file, null included; for example LOG_INCIDENCIAS gives
	 * "COMPONENTE(25),EXCEPCION(100),GRAVEDAD(10),PILA(0)".
	 */
	public static String getDefaultMessageColumns(String logName) {
		return (String) defaultMessageColumns.get(logName);
	}

	/**
	 * Does the same lookup over the generic layouts; for example LOG_CONECTORES gives eight
	 * entries starting "APLICACION(15),COD_PAIS(2),CANAL(10)".
	 */
	public static String getDefaultGenericColumns(String logName) {
		return (String) defaultGenericColumns.get(logName);
	}
}
