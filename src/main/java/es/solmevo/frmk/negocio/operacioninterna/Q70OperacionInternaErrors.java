/*
 * Error collection typed to Q70OperacionInternaError. The add method only narrows the element type
 * and delegates to Q70OperacionInternaMessages, and the copy constructor passes another collection
 * to the parent.
 */
package es.solmevo.frmk.negocio.operacioninterna;

import java.io.Serializable;

/**
 * Clase Q70OperacionInternaErrors.java
 * 
 */
public class Q70OperacionInternaErrors extends Q70OperacionInternaMessages implements
		Serializable {

	/**
	 * Global error key.
	 */
	public static final String GLOBAL_ERROR = "es.solmevo.frmk.negocio.operacioninterna.GLOBAL_ERROR";

	public Q70OperacionInternaErrors() {
		super();
	}

	public Q70OperacionInternaErrors(Q70OperacionInternaErrors otherErrors) {
		super(otherErrors);
	}

	/**
	 * add method.
	 * 
	 * @param property
	 * @param error
	 */
	public void add(String property, Q70OperacionInternaError error) {
		super.add(property, error);

	}

}
