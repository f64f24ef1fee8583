/*
 * Process-wide singleton mapping a key object to a loaded Properties set, which lets
 * Q70AdaptadorProperties skip reparsing. getInstance creates the instance on first call. Writes
 * are synchronized while reads are not. A later setElement with an equal key replaces the earlier
 * entry.
 */
package es.solmevo.frmk.infraestructura.utilidades.properties;

import java.util.HashMap;
import java.util.Properties;

public class Q70CacheProperties{

	private static Q70CacheProperties instancia = null;
	private HashMap hashCacheProperties = new HashMap();
	
	private Q70CacheProperties(){}
	
	public static Q70CacheProperties getInstance(){
		if (Q70CacheProperties.instancia == null){
			Q70CacheProperties.instancia = new Q70CacheProperties();
		}
		return Q70CacheProperties.instancia; 
	}
	
	public synchronized void setElement(Object clave, Properties cacheProperties){
		this.hashCacheProperties.put(clave, cacheProperties);
	}
	
	public Properties getElement(Object clave){
		return (Properties) this.hashCacheProperties.get(clave);
	}
}
