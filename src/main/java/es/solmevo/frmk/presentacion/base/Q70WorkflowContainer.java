package es.solmevo.frmk.presentacion.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Contenedor de los workflows de una sesión, guardado como atributo de la
 * sesión. Los llamantes se sincronizan sobre él.
 */
public class Q70WorkflowContainer implements Serializable {

	/** Atributo de sesión del contenedor */
	private static final String ATRIBUTO = Q70WorkflowContainer.class.getName();

	/** Workflows por etiqueta */
	private Map workflows = new HashMap();

	/** Etiqueta del workflow primario */
	private String primaryLabel = null;

	/**
	 * Devuelve el contenedor de la sesión, creándolo si no existe.
	 */
	public static Q70WorkflowContainer get(HttpSession session) {
		synchronized (session) {
			Q70WorkflowContainer container = (Q70WorkflowContainer) session.getAttribute(ATRIBUTO);
			if (container == null) {
				container = new Q70WorkflowContainer();
				session.setAttribute(ATRIBUTO, container);
			}
			return container;
		}
	}

	/**
	 * Workflow primario o null si no existe.
	 */
	public Q70Workflow getPrimary() {
		return (primaryLabel == null) ? null : get(primaryLabel);
	}

	public String getPrimaryLabel() {
		return primaryLabel;
	}

	public void setPrimaryLabel(String primaryLabel) {
		this.primaryLabel = primaryLabel;
	}

	/**
	 * Workflow de la etiqueta indicada o null si no existe.
	 */
	public Q70Workflow get(String label) {
		return (Q70Workflow) workflows.get(label);
	}

	/**
	 * Workflow de la etiqueta indicada, creándolo si no existe.
	 */
	public Q70Workflow getOrCreate(String label) {
		Q70Workflow workflow = get(label);
		if (workflow == null) {
			workflow = new Q70Workflow();
			workflows.put(label, workflow);
		}
		return workflow;
	}

	/**
	 * Elimina el workflow junto con sus atributos de sesión y objetos de
	 * limpieza.
	 */
	public void remove(HttpServletRequest request, String label) {
		Q70Workflow workflow = (Q70Workflow) workflows.remove(label);
		if (workflow != null) {
			HttpSession session = request.getSession();
			for (Iterator it = workflow.getAttributeNames().iterator(); it.hasNext();) {
				session.removeAttribute((String) it.next());
			}
			for (Iterator it = workflow.getCleanupObjectNames().iterator(); it.hasNext();) {
				session.removeAttribute((String) it.next());
			}
		}
	}

	/**
	 * Etiquetas de los workflows del contenedor.
	 */
	public Set getWorkflowLabels() {
		return workflows.keySet();
	}
}
