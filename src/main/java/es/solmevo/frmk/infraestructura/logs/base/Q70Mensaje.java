/*
 * Holds a message's attributes as a map; its text form appends each non-null value, in hash
 * iteration order, each followed by " - ".
 */
package es.solmevo.frmk.infraestructura.logs.base;

import java.util.HashMap;

public class Q70Mensaje extends HashMap {
	/*
	 * No ordena los atributos
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		String objectString = null;
		for (Object obj : this.keySet()) {
			objectString = (String) this.get(obj);
			
			if (objectString != null) {
				buff.append(objectString);
			}
			buff.append(" - ");
		}

		return buff.toString();
	}

}
