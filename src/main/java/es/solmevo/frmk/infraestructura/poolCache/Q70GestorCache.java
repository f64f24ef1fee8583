/*
 * Holds one shared, size-bounded cache of timestamped values and runs a background task that drops
 * expired ones. Entries live in an LRU map behind a synchronized wrapper. The cleanup task gets
 * that same wrapper, together with the idle and lifetime limits in force when initialize runs.
 * afterCreate applies the settings file, then starts cleanup unless the lifetime is 0. Limits
 * changed later therefore take effect only after reinitialize or reConfigure.
 */
package es.solmevo.frmk.infraestructura.poolCache;

import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;

import org.apache.commons.collections.LRUMap;

public class Q70GestorCache  implements Q70GestorCacheInterface, Q70Arrancable   {
    
    private String xml;
    private static Q70GestorCache instancia = null;
    private static Q70Traza trazar = Q70Traza.getSingleton();
    
	public  int tam=Q70Constantes.TAMANO;
	
	public  long tlive=Q70Constantes.TIEMPO_DE_VIDA;
	
	public  long taccess=Q70Constantes.TIEMPO_DE_ACCESO;
	
	public  long tinterv=Q70Constantes.INTERVALO_DE_TIEMPO;
    
	/**
	 * Bounded to tam entries: once it is full, adding a new key evicts the least recently used
	 * entry, so with 5 entries a sixth key pushes one out.
	 */
	LRUMap lruCacheMap = new LRUMap(tam);

    /**
     * All reads and writes go through this wrapper, and the cleanup task receives this same
     * object, so both share its lock.
     */
    Map cacheMap = Collections.synchronizedMap(lruCacheMap);

    Timer cacheManager;
    
    public static Q70GestorCache getSingleton() {
	    if (instancia == null) {
			instancia = new Q70GestorCache();
		}
		return instancia;
    }

	private  Q70GestorCache() {}
	
	public void finalize() {
	    if (cacheManager != null) {
	        cacheManager.cancel();
	        cacheManager = null;
		}
	}

	/**
	 * Cancels any earlier timer so repeated calls leave one scheduled; the daemon timer runs the
	 * task at once, then every tinterv ms.
	 */
	public void initialize() {
	    if (cacheManager != null){
	        cacheManager.cancel();
	    }
	    cacheManager = new Timer (true);
	    Q70LimpiarCache cacheTask = new Q70LimpiarCache(cacheMap, taccess,tlive);
	    cacheManager.schedule(cacheTask, 0, tinterv);	  
	}

	public void reinitialize() {
		finalize();
		initialize();
	}

    /**
     * Returns the value it replaced, or null. With key k holding "a", addElement(k, "a") resets
     * both timestamps and returns null. addElement(k, "b") stores a fresh entry and returns "a". A
     * new key, or a stored null, also returns null.
     */
    public Object addElement(Object key, Object value) {
	    Q70Cache element = (Q70Cache) cacheMap.get(key);

	    if (element == null) {
            cacheMap.put(key, new Q70Cache (value));
        	if (trazar.isTraceActive()){
	        	trazar.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG, "Se ha a\u00F1adido a la cach\u00E9 un elemento con clave: " + key);
        	}  
        	return null;
        	
	    } else {
        	if (trazar.isTraceActive()){
	        	trazar.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG, "El elemento con clave: " + key + " ya est\u00E1 en la cache");
        	}  
	        Object data = element.getCachedData ();
			
	        if (data == null) {
	            if (value == null) {
				    long now = System.currentTimeMillis ();
					element.enCacheDesde = now;
					element.ultimoAcceso = now;
					return null;
				} else {
					cacheMap.put(key, new Q70Cache (value));
					return null;
				}
			} else {
				if (data.equals (value)) {
				    long now = System.currentTimeMillis ();
					element.enCacheDesde = now;
					element.ultimoAcceso = now;
					return null;
				} else {
					cacheMap.put(key, new Q70Cache (value));
					return data;
				}
			}
		}
	}

    /**
     * Returns null both for a missing key and for a stored null; a hit refreshes the entry's last
     * read time, delaying idle expiry.
     */
    public  Object getElement(Object key) {
	    Q70Cache element = (Q70Cache) cacheMap.get(key) ;
	    if (element == null) {
		    return null;

		} else {
			return element.getCachedData();
		}
	}
	
    protected void setTvida(long tlive){
		this.tlive = tlive;
	}
	
    protected void setTaccess(long taccess){
		this.taccess = taccess;
	}

    /**
     * Also resizes the live LRU map; the other setters only store values for the next initialize.
     */
    protected void setTamano(int tam){
		this.tam = tam;
		lruCacheMap.setMaximumSize(tam);
	}
	
    protected void setTinterv(long tinterv){
		this.tinterv = tinterv;
	}
        
    /**
     * Keeps the file name for reConfigure; with tlive 0 no new cleanup timer is started.
     */
    public void afterCreate(String xml){
        this.xml = xml;
        Q70ConfiguradorCache conf = new Q70ConfiguradorCache(xml);
        conf.lanzarConfigurador();
        
        if(tlive!=0){
			  initialize();
		    }
    }
        
    /**
     * Stops the cleanup timer; any failure is printed and not propagated.
     */
    public void beforeDestroy(){
        try{
        	finalize();        
        }catch (Throwable t){
            t.printStackTrace();
        }
    }
    
    public void reConfigure(){
        afterCreate(xml);
    } 
    
        /**
         * Lists the class name of each cached value, not its key, with null for a stored null.
         */
        public ArrayList getCachedObjects(){
            ArrayList ao = new ArrayList();
            // Se recorre con el bloqueo del mapa sincronizado, como en la limpieza
            synchronized (cacheMap) {
            Set keyValues = cacheMap.entrySet();
            Iterator values = keyValues.iterator();
            while (values.hasNext()) {
            	Map.Entry mapEntry = (Map.Entry) values.next();
                Q70Cache element = (Q70Cache)mapEntry.getValue();
                String nombre = null != element.cachedData ? element.cachedData.getClass().getName() : null;
                ao.add(nombre);
            }
            }
            return ao;
   	}

        public void freeCachedObject(String nomObj){
                cacheMap.remove(nomObj);
                if (trazar.isTraceActive()){
	        		trazar.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG, "Se ha eliminado de la cach\u00E9 el elemento con clave: " + nomObj );
        		}  
        }
        
        /**
         * Copies the keys under the lock, then removes them one by one, each removal taking the
         * lock again. Every key is cast to String, so a non-string key throws ClassCastException.
         */
        public void freeCached() {
        if (trazar.isTraceActive()){
	        		trazar.trace(Q70Constantes.ID_COMPONENTE, Q70TraceLevel.DEBUG, "Se ha realizado una petici\u00F3n de borrado de la cach\u00E9");
        	}  
	    	
        	Vector listaKeys = new Vector();
            // Se recorre con el bloqueo del mapa sincronizado, como en la limpieza
            synchronized (cacheMap) {
            Set keyValues = cacheMap.entrySet();
            Iterator values = keyValues.iterator();
            while (values.hasNext()) {
            	Map.Entry mapEntry = (Map.Entry) values.next();
                listaKeys.add((String)mapEntry.getKey());  
            }            
            }
            
            for (int i=0; i<listaKeys.size(); i++) {
            	freeCachedObject((String)listaKeys.get(i));
            }		            	    	
        }
        
        public int getCacheSize() {
        	return cacheMap.size();
        }
}
