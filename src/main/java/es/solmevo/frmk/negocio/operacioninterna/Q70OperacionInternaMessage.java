/*
 * Keyed message with optional positional values. Constructors taking one to four objects pack them
 * into a new array, the key-only constructor leaves values null, and the array constructor keeps
 * the caller's array.
 */
package es.solmevo.frmk.negocio.operacioninterna;

import java.io.Serializable;

/**
 * Clase Q70OperacionInternaMessage.java
 * 
 */
public class Q70OperacionInternaMessage implements Serializable {

	public Q70OperacionInternaMessage(String key) {
		this.key = key;
		this.values = null;
	}

	public Q70OperacionInternaMessage(String key, Object value0) {
		this.key = key;
		this.values = new Object[] { value0 };
	}

	public Q70OperacionInternaMessage(String key, Object value0, Object value1) {
		this.key = key;
		this.values = new Object[] { value0, value1 };
	}

	public Q70OperacionInternaMessage(String key, Object value0, Object value1,
			Object value2) {
		this.key = key;
		this.values = new Object[] { value0, value1, value2 };
	}

	public Q70OperacionInternaMessage(String key, Object value0, Object value1,
			Object value2, Object value3) {
		this.key = key;
		this.values = new Object[] { value0, value1, value2, value3 };
	}

	public Q70OperacionInternaMessage(String key, Object values[]) {
		this.key = key;
		// The caller's array is stored by reference, so later changes to it show through
		// getValues.
		this.values = values;
	}

	protected String key = null;

	protected Object[] values = null;

	public String getKey() {
		return (this.key);
	}

	/**
	 * Returns the internal array itself, or null for a message built with only a key.
	 */
	public Object[] getValues() {
		return (this.values);
	}

}
