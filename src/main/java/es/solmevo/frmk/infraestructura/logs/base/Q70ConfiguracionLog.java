package es.solmevo.frmk.infraestructura.logs.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc  Esta clase contiene las propiedades de un log determinado
 *
 */
public class Q70ConfiguracionLog {
	/**
	 * Synchronized map, so single set and get calls from several threads do not interfere. Only
	 * setProperty is shown writing, always with Strings, and the cast in getProperty relies on
	 * that.
	 */
	Map propiedades = Collections.synchronizedMap(new HashMap());

	/**
	 * @pre
	 * @post Añade un nuevo elemento de configuración.
	 * @param clave
	 * @param valor
	 */
	public void setProperty(String clave, String valor) {
		this.propiedades.put(clave, valor);
	}

	/**
	 * @pre
	 * @post Recupera el valor de un elemento de configuración
	 * @param clave
	 * @return valor de la clave
	 */
	public String getProperty(String clave) {
		// Null for a key never set.
		return (String) this.propiedades.get(clave);
	}
}
