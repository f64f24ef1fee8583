package es.solmevo.frmk.control.arranque;

import java.util.HashMap;

import javax.servlet.ServletContext;

/**
 * Mapa de ClassLoaders y sus ServletContext.
 */
public class Q70ClassLoaderMap {
	
	/**
	 * Instancia singleton
	 */
	public static Q70ClassLoaderMap clMap = new Q70ClassLoaderMap();
	
	/**
	 * Mapa de classloaders y ServletContexts.
	 */
	private HashMap contextos = new HashMap();
	
	
	/**
	 * Devuelve la instancia singleton
	 */
	public static Q70ClassLoaderMap getInstance(){
		// The instance is created when the class loads, and the public clMap field holds the same
		// object.
		return clMap;
	}
	
	/**
	 * Constructor
	 */
	private Q70ClassLoaderMap(){
		
	}
	
	
	
	/**
	 * Almacena el ServletContext asociado al ClassLoader actual
	 * @param contexto Servlet Context.
	 */
	void setServletContext(ServletContext contexto){
		// The key is the current thread's context class loader, so each web application gets its
		// own entry. Call this from a thread that runs with that application's loader.
		contextos.put(Thread.currentThread().getContextClassLoader(), contexto);
	}
	
	/**
	 * Obtiene el ServletContext en base al ClassLoader actual
	 * @return  Servlet Context.
	 */
	ServletContext getServletContext(){
		// Returns null when nothing is stored for the current loader.
		return (ServletContext)contextos.get(Thread.currentThread().getContextClassLoader());		
	}
	
	/**
	 * Elimina el ServletContext en base al ClassLoader actual
	 */
	void removeServletContext(){
		contextos.remove(Thread.currentThread().getContextClassLoader());		
	}
	
	/**
	 * Obtiene el tama&ntilde;o del mapa.
	 * @return numero de elementos en el mapa.
	 */
	int size(){
		return contextos.size();
	}
	
	/**
	 * Obtiene el tama&ntilde;o del mapa.<br>
	 * <b>Es el mismo que el m&eacute;todo <i>size</i>.</b>
	 * @return numero de elementos en el mapa.
	 */
	public int numClassloaders(){
		// Same value as size(), but public.
		return contextos.size();
	}
	
}
