package es.solmevo.frmk.presentacion.iu.taglib.html;

import org.apache.struts.taglib.html.BaseHandlerTag;

/**
 * Clase base de los tags del framework que escriben un puente JavaScript
 * (listas enlazadas, validador remoto). Cuenta en la petición los puentes ya
 * escritos en la página: los tags se reutilizan entre peticiones.
 */
public class Q70BaseHandlerTag extends BaseHandlerTag {

	/** Atributo de la petición con el número de puentes escritos */
	private static final String CONTADOR = Q70BaseHandlerTag.class.getName() + ".contadorPuentes";

	/**
	 * Nombre JavaScript del puente de este tag, único en la página.
	 */
	public String getBridgeName() {
		return "frmkBridge" + getBridgeCounter();
	}

	/**
	 * Número de puentes ya escritos en la página; 0 si aún no se han incluido
	 * los scripts.
	 */
	public int getBridgeCounter() {
		Integer contador = (Integer) pageContext.getRequest().getAttribute(CONTADOR);
		return (contador == null) ? 0 : contador.intValue();
	}

	/**
	 * Cuenta un puente más en la página.
	 */
	public void putBridgeCounter() {
		pageContext.getRequest().setAttribute(CONTADOR, new Integer(getBridgeCounter() + 1));
	}
}
