package es.solmevo.frmk.infraestructura.logs.accesos;

import es.solmevo.frmk.infraestructura.logs.base.Q70ConstantesLogs;
import es.solmevo.frmk.infraestructura.logs.base.Q70GestorLogs;
import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;
import es.solmevo.frmk.infraestructura.logs.base.Q70Mensaje;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70Log;

import java.util.HashMap;

/**
 * @desc Se encarga de la gestion de la escritura al log de Accesos y de comprobar si esta activado o no el log.
 */
public class Q70LogAccesos {

	/**
	 * Cached instance. getSingleton replaces it while its log is still null, so an access log
	 * registered after the first call is picked up on a later call.
	 */
	private static Q70LogAccesos logAccesos;
	private Q70Log log;

	/**
	 * @pre
	 * @post Log para registrar accesos a las para los accesos a las tablas.
	 */
	private Q70LogAccesos() {
		log = Q70GestorLogs.getSingleton().getLog(Q70ConstantesLogs.LOG_ACCESOS);
		if (log == null) {
			logAccesos = null;
		}

	}

	/**
	 * @pre
	 * @post Recupera la instancion del acceso al Log ACCESPOS
	 */
	public synchronized static Q70LogAccesos getSingleton() {
		// Synchronized so two threads never build separate instances at once. Every call made
		// while no log is available repeats the lookup.
		if (logAccesos == null || logAccesos.log == null) {
			logAccesos = new Q70LogAccesos();
		}
		return logAccesos;
	}

	/**
	 * @post Actualiza el Log de Accesos con los datos pasados como argumento.
	 *
	 * @param codFuncion
	 *            Identificador de la función de negocio que realiza el acceso
	 * @param dataSource
	 *            Data source utilizada para invocar a la BBDD
	 * @param tablaAccedida
	 *            Tabla a la que se ha accedido
	 * @param sql
	 *            Sentencia Sql enviada a la Base de Datos.
	 * @param tipoAcceso
	 *            Tipo de acceso realizado: lectura/modificacion.
	 * @param codRespuesta
	 *            Código de respuesta devuelto por la base de datos.
	 */
	public void log(String codFuncion, String dataSource, String tablaAccedida, String sql, String tipoAcceso, String codRespuesta) {

		// The six keys are the same attributes listed in MESSAGE_COLUMNS_ACCESOS. Renaming a key
		// here or there means changing the other to match.
		HashMap map = new Q70Mensaje();
		map.put(Q70ConstantesLogs.COD_FUNCION, codFuncion);
		map.put(Q70ConstantesLogs.DATASOURCE, dataSource);
		map.put(Q70ConstantesLogs.SQL, sql);
		map.put(Q70ConstantesLogs.TABLA_ACCEDIDA, tablaAccedida);
		map.put(Q70ConstantesLogs.TIPO_ACCESO, tipoAcceso);
		map.put(Q70ConstantesLogs.COD_RESPUESTA, codRespuesta);

		// A null log throws NullPointerException here. So does any NullPointerException raised
		// inside log.log, and in both cases the message text goes to the internal log instead.
		try {
			log.log(map);
		} catch (NullPointerException e) {
			// Si el log no está disponible, el mensaje se escribe en el log interno
			Q70LogInterno.log(map.toString());
		}
	}

	/**
	 * @pre
	 * @post Chequea el estado de activación del Log de Accesos
	 * @return <b>true</b> en caso de que esté activado y <b>false</b> en caso de que no lo esté
	 */
	public boolean isEnabled() {
		// False when no access log was obtained, so callers can skip building the message.
		if (log != null && log.isEnabled()) {
			return true;
		}
		return false;
	}
}
