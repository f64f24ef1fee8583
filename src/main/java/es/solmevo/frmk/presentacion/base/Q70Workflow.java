package es.solmevo.frmk.presentacion.base;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Estado de un workflow en la sesión del usuario: su estado actual, los
 * estados siguientes permitidos y los atributos de sesión y objetos de
 * limpieza que se eliminan con él.
 */
public class Q70Workflow implements Serializable {

	private String currentState = null;
	private Set definedNextStates = new HashSet();
	private Set attributeNames = new HashSet();
	private Set cleanupObjectNames = new HashSet();

	public String getCurrentState() {
		return currentState;
	}

	public void setCurrentState(String currentState) {
		this.currentState = currentState;
	}

	/**
	 * Estados siguientes permitidos; nunca null.
	 */
	public Set getDefinedNextStates() {
		return definedNextStates;
	}

	public void setDefinedNextStates(Set definedNextStates) {
		this.definedNextStates = definedNextStates;
	}

	/**
	 * Nombres de los atributos de sesión que pertenecen al workflow.
	 */
	public Set getAttributeNames() {
		return attributeNames;
	}

	/**
	 * Nombres de los objetos de sesión que se limpian al eliminar el workflow.
	 */
	public Set getCleanupObjectNames() {
		return cleanupObjectNames;
	}
}
