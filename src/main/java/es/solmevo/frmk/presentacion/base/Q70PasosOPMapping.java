package es.solmevo.frmk.presentacion.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.struts.action.ActionMapping;

/**
 * Action mapping de los pasos de una operación de presentación. Además de las
 * propiedades del paso (mapa, erase, apilamiento, router, i18n) declara los
 * workflows a los que pertenece el paso y, para cada uno, el nuevo estado,
 * los estados siguientes y previos permitidos y si termina el workflow.
 * <p>
 * Se configura con <code>&lt;set-property&gt;</code> en el struts-config; las
 * propiedades de workflow se aplican al último workflow declarado con
 * <code>primary</code> o <code>workflow</code>:
 * <pre>
 * &lt;set-property property="primary" value="alta"/&gt;
 * &lt;set-property property="newState" value="datos"/&gt;
 * &lt;set-property property="nextState" value="confirmar"/&gt;
 * &lt;set-property property="prevState" value="inicio"/&gt;
 * &lt;set-property property="endsWorkflow" value="true"/&gt;
 * &lt;set-property property="noWorkflowChecks" value="true"/&gt;
 * </pre>
 */
public class Q70PasosOPMapping extends ActionMapping {

	/**
	 * Datos de un workflow en este paso.
	 */
	public static class WorkflowData implements Serializable {

		private boolean endsWorkflow = false;
		private String newState = null;
		private Set nextStates = new HashSet();
		private Set prevStates = null;

		public boolean getEndsWorkflow() {
			return endsWorkflow;
		}

		public String getNewState() {
			return newState;
		}

		/**
		 * Estados siguientes permitidos; nunca null.
		 */
		public Set getNextStates() {
			return nextStates;
		}

		/**
		 * Estados previos exigidos; null si no se han declarado.
		 */
		public Set getPrevStates() {
			return prevStates;
		}
	}

	/** Etiquetas de los workflows del paso, en el orden declarado */
	private Collection workflows = new ArrayList();

	/** Datos de cada workflow por su etiqueta */
	private Map workflowData = new HashMap();

	/** Etiqueta del workflow primario */
	private String primary = null;

	/** Workflow al que se aplican las propiedades de estado */
	private WorkflowData actual = null;

	/** Indica que no se comprueban los workflows en este paso */
	private boolean noWorkflowChecks = false;

	private String mapa = null;
	private String erase = null;
	private String subOp = null;
	private String subOpRetPath = null;
	private String callOpRemota = null;
	private String routerClass = null;
	private String i18nKey = null;

	/**
	 * Etiquetas de los workflows a los que pertenece el paso.
	 */
	public Collection getWorkflows() {
		return workflows;
	}

	/**
	 * Etiqueta del workflow primario.
	 */
	public String getPrimary() {
		return primary;
	}

	/**
	 * Declara el workflow primario del paso, que pasa a ser el actual.
	 */
	public void setPrimary(String label) {
		this.primary = label;
		setWorkflow(label);
	}

	/**
	 * Declara otro workflow del paso, que pasa a ser el actual.
	 */
	public void setWorkflow(String label) {
		actual = (WorkflowData) workflowData.get(label);
		if (actual == null) {
			actual = new WorkflowData();
			workflowData.put(label, actual);
			workflows.add(label);
		}
	}

	/**
	 * Datos del workflow indicado o null si el paso no pertenece a él.
	 */
	public WorkflowData getWorkflowData(String label) {
		return (WorkflowData) workflowData.get(label);
	}

	/**
	 * Nuevo estado del workflow actual.
	 */
	public void setNewState(String estado) {
		actual.newState = estado;
	}

	/**
	 * Añade un estado siguiente permitido al workflow actual.
	 */
	public void setNextState(String estado) {
		actual.nextStates.add(estado);
	}

	/**
	 * Añade un estado previo exigido al workflow actual.
	 */
	public void setPrevState(String estado) {
		if (actual.prevStates == null) {
			actual.prevStates = new HashSet();
		}
		actual.prevStates.add(estado);
	}

	/**
	 * Indica si el paso termina el workflow actual.
	 */
	public void setEndsWorkflow(boolean endsWorkflow) {
		actual.endsWorkflow = endsWorkflow;
	}

	/**
	 * Indica si no se comprueban los workflows en este paso.
	 */
	public boolean hasNoWorkflowChecksSet() {
		return noWorkflowChecks;
	}

	public void setNoWorkflowChecks(boolean noWorkflowChecks) {
		this.noWorkflowChecks = noWorkflowChecks;
	}

	public String getMapa() {
		return mapa;
	}

	public void setMapa(String mapa) {
		this.mapa = mapa;
	}

	public String getErase() {
		return erase;
	}

	public void setErase(String erase) {
		this.erase = erase;
	}

	public String getSubOp() {
		return subOp;
	}

	public void setSubOp(String subOp) {
		this.subOp = subOp;
	}

	public String getSubOpRetPath() {
		return subOpRetPath;
	}

	public void setSubOpRetPath(String subOpRetPath) {
		this.subOpRetPath = subOpRetPath;
	}

	public String getCallOpRemota() {
		return callOpRemota;
	}

	public void setCallOpRemota(String callOpRemota) {
		this.callOpRemota = callOpRemota;
	}

	public String getRouterClass() {
		return routerClass;
	}

	public void setRouterClass(String routerClass) {
		this.routerClass = routerClass;
	}

	public String getI18nKey() {
		return i18nKey;
	}

	public void setI18nKey(String i18nKey) {
		this.i18nKey = i18nKey;
	}
}
