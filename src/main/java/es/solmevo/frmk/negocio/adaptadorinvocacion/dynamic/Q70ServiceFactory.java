/*
 * Builds a dynamic proxy around an EJB. It looks up the home, with the "local:ejb/" prefix unless
 * the remote flag is set, calls its create() reflectively, and wraps the resulting stub in a
 * java.lang.reflect.Proxy. The proxy's handler is Q70ServiceHandler, so each call made through the
 * returned object gets its own transaction and log entries.
 */
package es.solmevo.frmk.negocio.adaptadorinvocacion.dynamic;

import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import javax.naming.NamingException;

public class Q70ServiceFactory {

	private static final String LOCAL_PREFIX = "local:ejb/";
	private boolean isRemote=false;
	
	private Q70ServiceFactory() {
	}
	
	/**
	 * Defaults to the local lookup, which adds the "local:ejb/" prefix.
	 */
	public static Object getService (String jndiName) throws Exception {
		return getService(jndiName,false);
	}

	/**
	 * Proxy del servicio publicado con ese nombre. Los errores de la búsqueda y de
	 * create() llegan a quien lo pide.
	 */
	public static Object getService (String jndiName, boolean isRemote) throws Exception {
		
		Object home = null;
		
		// The remote case still uses the default InitialContext; it differs only in using the name
		// without the prefix.
		if (isRemote) {
			try {
				home = Q70EjbFactory.getEjbHome(jndiName);
			} catch (NamingException ne) {
				throw ne;
			}
		} else {
			try {
				home = Q70EjbFactory.getEjbHome(LOCAL_PREFIX+jndiName);
			} catch (NamingException ne) {
				throw ne;
			}
		}
		Object stub=null;
		
		
		try {
			
			// The home's public no-argument create() gives the bean stub that the proxy will
			// delegate to.
			stub=home.getClass().getMethod("create").invoke(home);
			
			// Logs each interface the stub's class implements directly, the same set the proxy
			// will expose.
			Class[] interfaces =stub.getClass().getInterfaces();
			for (int k=0;k<interfaces.length;k++) {
				if (Q70LogInterno.isEnabled())
					Q70LogInterno.log("intefaz: " + interfaces[k].getName());
			}
			
		} catch (SecurityException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw e;
		}
	
		Object result = null;
		try {
			ClassLoader loader = stub.getClass().getClassLoader();
			Class[] interfaces =stub.getClass().getInterfaces();
			
			// getInterfaces() gives only interfaces declared directly by the stub's class, not
			// those of its superclasses, so callers can cast the proxy only to those.
			result = Proxy.newProxyInstance(loader, interfaces, new Q70ServiceHandler(stub));
		} catch (Throwable t) {
			throw t;
		}
	
		return result;
	}
}
