/*
 * Contract for handlers that load, compare, save and delete a hierarchical context's stored data,
 * either directly or through a delegate handler.
 */
package es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia;

import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoJerarquicoEJIE;

import org.apache.commons.beanutils.DynaBean;

public interface Q70ManejadorPersistenciaContextoEJIE {

	/**
	 * Call this before the other methods, since they read this context; a delegating handler also
	 * passes it on to its delegate.
	 */
	public void setContextoEJIEParent(Q70ContextoJerarquicoEJIE contexto);
    
	public DynaBean toDynaBean();
	    
	public boolean doGetContexto();

	public boolean isMismoContexto();
	    
	public void doSaveContexto();
	    
	public void doDeleteContexto();

	public boolean isMantenible();
	
	public boolean isCambiosPersistentes();
}
