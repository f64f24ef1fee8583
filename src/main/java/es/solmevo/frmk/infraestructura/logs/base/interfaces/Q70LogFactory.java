/*
 * Contract for a factory that builds a log from its code, its configuration and a common-data
 * manager, and that flushes pending output on request.
 */
package es.solmevo.frmk.infraestructura.logs.base.interfaces;

import es.solmevo.frmk.infraestructura.logs.base.Q70ConfiguracionLog;

public interface Q70LogFactory {
    
	public abstract Q70Log getLog(String codLog, Q70ConfiguracionLog propiedadesLog, Q70GestorDatosComunes gestorDatosComunes);
                                        	                                                                    	
    public abstract void flushAll();
	
}
