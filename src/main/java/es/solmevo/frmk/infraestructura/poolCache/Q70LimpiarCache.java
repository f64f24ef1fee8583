/*
 * Timer task that removes expired entries from the cache map it was given, using the idle and
 * lifetime limits fixed when it was built.
 */
package es.solmevo.frmk.infraestructura.poolCache;

import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.TimerTask;

public class Q70LimpiarCache extends TimerTask {

    private Map cacheMap;
    private long taccess;
    private long tlive;

	private static Q70Traza trazar = Q70Traza.getSingleton();
    
    public Q70LimpiarCache(Map mapa, long taccess, long tlive) {
        this.cacheMap = mapa;
        this.taccess = taccess;
        this.tlive = tlive;
    }

    /**
     * Keys are copied to an array first, so entries can be removed during the loop, and a key with
     * no wrapper is also removed. The pass holds the map's lock, so cache calls wait until it
     * ends. A ConcurrentModificationException is reported to the exception manager, and the cache
     * manager is reinitialized, which cancels this timer and schedules a new task.
     */
    public void run() {
    	try{        
	        long now = System.currentTimeMillis();
	        Q70Cache element;
	
	        synchronized (cacheMap){
	        	Object[] keys = cacheMap.keySet().toArray();
	        	for (int i = 0; i < keys.length; i++) {
	                element = (Q70Cache)cacheMap.get(keys[i]);
	                if (element == null || element.hasExpired(now, taccess,tlive)){
	                    cacheMap.remove(keys[i]);
	                    if (trazar.isTraceActive()){
	        				trazar.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG, "El elemento con clave: " + keys[i] + " ha sido borrado de la cache");
	        			}  	    
	                    Thread.yield();
	                }
	        	}
	        }
        } catch (ConcurrentModificationException e){
        	Q70GestorDeExcepciones excepcion = Q70GestorDeExcepciones.getSingleton();
        	excepcion.recogerThrowable(e);        	
        	
        	Q70GestorCache cache = Q70GestorCache.getSingleton();     	         			
			cache.reinitialize();   			      
        }
    }
}
