/*
 * Message subclass used for errors. Each constructor forwards a key, plus up to four positional
 * values or a ready array, unchanged to Q70OperacionInternaMessage. Q70OperacionInterna builds one
 * from the configured error key when processOI fails.
 */
package es.solmevo.frmk.negocio.operacioninterna;

import java.io.Serializable;

/**
 * Clase Q70OperacionInternaError.java
 * 
 */
public class Q70OperacionInternaError extends Q70OperacionInternaMessage implements
		Serializable {
	public Q70OperacionInternaError(String key) {
		super(key);
	}

	public Q70OperacionInternaError(String key, Object value0) {
		super(key, value0);
	}

	public Q70OperacionInternaError(String key, Object value0, Object value1) {
		super(key, value0, value1);
	}

	public Q70OperacionInternaError(String key, Object value0, Object value1,
			Object value2) {
		super(key, value0, value1, value2);
	}

	public Q70OperacionInternaError(String key, Object value0, Object value1,
			Object value2, Object value3) {
		super(key, value0, value1, value2, value3);
	}

	public Q70OperacionInternaError(String key, Object values[]) {
		super(key, values);
	}
}
