package es.solmevo.frmk.infraestructura.logs.base;

import java.util.HashMap;
import java.util.Iterator;

/**
 * @desc  Encapsula la lista de logs a los que se puede acceder y mantiene objetos Q70ConfiguracionLog.
 * 
 */
public class Q70ConfiguracionLogs {
	/**
	 * Plain HashMap with no locking. A later setConfiguracion for the same name replaces the
	 * earlier configuration.
	 */
	private HashMap map = new HashMap();
	
	/**
	 * @pre
	 * @post Recupera la configuración de un log en concreto.
	 * @param nombreLog
	 * @return objeto con la configuración del log pedido
	 */
	public Q70ConfiguracionLog getConfiguracion (String nombreLog) {
		// Null when the name was never configured.
		return (Q70ConfiguracionLog) this.map.get(nombreLog);
	}
	
	/**
	 * @pre
	 * @post Setea la configuración de un log en concreto.
	 * @param nombreLog
	 * @param config
	 */
	protected void setConfiguracion (String nombreLog, Q70ConfiguracionLog config) {
		this.map.put(nombreLog, config);
	}
	
	/**
	 * @pre
	 * @post Devuelve el nombre todos los logs configurados en los xmls de configuración
	 * @return iterador con los nombre de los logs
	 */
	public Iterator getLogs () {
		// Order is unspecified. The iterator's remove also deletes that configuration. A
		// setConfiguracion during iteration can raise ConcurrentModificationException.
		return map.keySet().iterator();
	}
}
