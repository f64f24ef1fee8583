/*
 * Lazily created singleton that resolves EJB home objects through JNDI and memoises them in the
 * shared Q70GestorCache. Local homes are looked up in a default InitialContext made once by the
 * constructor. Remote homes use a fresh context built from a factory class and provider URL. Cache
 * keys carry a local or remote prefix, and remote keys also include the URL; invalidateCachedHome
 * removes an entry so the next request goes back to JNDI.
 */
package es.solmevo.frmk.negocio.adaptadorinvocacion;

import es.solmevo.frmk.infraestructura.poolCache.Q70GestorCache;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class Q70FactoriaEJBHome {

	/**
	 * Tried before the bare name when looking up a local home.
	 */
	private static final String LOCAL_INTERFACE_PREFIX = "local:ejb/";

	/**
	 * Key prefixes that keep local and remote entries apart in the shared cache.
	 */
	private static final String JNDI_NAME_PREFIX_LOCAL = "Q70FactoriaEJBHome_DATA_LOCAL_";
	private static final String JNDI_NAME_PREFIX_REMOTE = "Q70FactoriaEJBHome_DATA_REMOTE_";

	private static Q70FactoriaEJBHome ejbHomeCache = null;
	
	private Hashtable ejbHomeReferences=null;
	/**
	 * Created once in the constructor and reused for every local lookup.
	 */
	private Context context;
	
	private Q70FactoriaEJBHome() throws NamingException{
		
		context=getInitialContext();
		
	}
	
	/**
	 * Created on first call; if the constructor's NamingException is thrown, the field stays null
	 * and the next call tries again.
	 */
	public static Q70FactoriaEJBHome getSingleton() throws NamingException {
		if (ejbHomeCache==null)
			ejbHomeCache = new Q70FactoriaEJBHome();
		return ejbHomeCache;
	}
	
	
	/**
	 * For "ServicioX" the cache key is "Q70FactoriaEJBHome_DATA_LOCAL_ServicioX". On a miss,
	 * "local:ejb/ServicioX" is tried first, then "ServicioX". A NamingException from the second
	 * lookup reaches the caller, and a null result is not cached.
	 */
	public Object getHome(String jndiName) throws NamingException {
		
		Object obtainedObject=null;
		
		Q70GestorCache gestorCache=	Q70GestorCache.getSingleton();
		String cacheElementName=JNDI_NAME_PREFIX_LOCAL+jndiName;
		obtainedObject=gestorCache.getElement(cacheElementName);
		
		if (obtainedObject==null) {
			
			try {
				obtainedObject=lookup(LOCAL_INTERFACE_PREFIX+jndiName);
			} catch (NamingException ne){
				// not bound under the local prefix; the plain name is tried next
			}
			
			if (obtainedObject==null)
				obtainedObject = lookup(jndiName);
			
			if (obtainedObject !=null)
				gestorCache.addElement(cacheElementName,obtainedObject);

		}
	
		return obtainedObject;
	}
	
	public Object getRemoteHome(String jndiName, String contextFactoryClass, String remoteURL) throws NamingException {
		
		Object obtainedObject=null;
		
		Q70GestorCache gestorCache=	Q70GestorCache.getSingleton();
		
		String cacheElementName=JNDI_NAME_PREFIX_REMOTE+remoteURL+jndiName;
		obtainedObject=gestorCache.getElement(cacheElementName);
		
		if (obtainedObject==null) {
			
			obtainedObject=lookupRemote(jndiName,contextFactoryClass,remoteURL);
			gestorCache.addElement(cacheElementName,obtainedObject);
		}
	
		return obtainedObject;
	}	
	/**
	 * The key is chosen only by whether providerURL is null, and matches the keys built by getHome
	 * and getRemoteHome.
	 */
	public void invalidateCachedHome(String jndiName, String providerURL) {
		Q70GestorCache gestorCache=	Q70GestorCache.getSingleton();
		if (providerURL ==null) {
			String cacheElementName=JNDI_NAME_PREFIX_LOCAL+jndiName;
			gestorCache.freeCachedObject(cacheElementName);
		} else {
			String cacheElementName=JNDI_NAME_PREFIX_REMOTE+providerURL+jndiName;
			gestorCache.freeCachedObject(cacheElementName);
		}
	}

	private Object lookup(String jndiName) throws NamingException {
			
			return context.lookup(jndiName);
		
	}

	private Context getInitialContext() throws NamingException{
	
		return new InitialContext();
	
	}
	
	/**
	 * Builds a new context per call from the given factory class and provider URL; only cache
	 * misses in getRemoteHome reach here.
	 */
	private Object lookupRemote(String jndiName, String contextFactoryClass, String remoteURL) throws NamingException{

		Context remoteContext = null;
		
		Hashtable environment = new Hashtable();
		environment.put(Context.INITIAL_CONTEXT_FACTORY,contextFactoryClass);
		environment.put(Context.PROVIDER_URL,remoteURL);
		remoteContext = new InitialContext(environment);
		
		return remoteContext.lookup(jndiName);
	}

	
}
