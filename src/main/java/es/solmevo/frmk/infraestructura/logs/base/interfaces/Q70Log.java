/*
 * Contract for a log that writes a map of fields and says whether it is enabled.
 */
package es.solmevo.frmk.infraestructura.logs.base.interfaces;

import java.util.Map;

public interface Q70Log {
    
	public abstract void log(Map datos);
	
	public abstract boolean isEnabled();
        
}
