/*
 * Abstract root of internal operations. It holds the configuration bean that the factory assigns
 * right after instantiating it, and declares processOI, which runs against a context and returns
 * its errors.
 */
package es.solmevo.frmk.negocio.operacioninterna;

import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

/**
 * Clase Q70OperacionInternaBase.java
 * 
 */
public abstract class Q70OperacionInternaBase {

	private Q70OperacionInternaConfigBean configuracion = null;

	/** Constructor por defecto */
	public Q70OperacionInternaBase() {
		// The factory creates subclasses reflectively by class name, so they need an accessible
		// no-argument constructor.
		super();
	}

	/**
	 * redefinir el método processOI.
	 * 
	 * @param contexto
	 * 
	 * @return Q70OperacionInternaErrors
	 */
	public abstract Q70OperacionInternaErrors processOI(Q70ContextoEJIE contexto);

	
	public Q70OperacionInternaConfigBean getConfiguracion() {
		
		return configuracion;
	}

	public void setConfiguracion(Q70OperacionInternaConfigBean configuracion) {
		this.configuracion = configuracion;
	}

}
