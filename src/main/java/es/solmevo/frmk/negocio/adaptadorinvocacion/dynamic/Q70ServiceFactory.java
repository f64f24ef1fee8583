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
	
	public static Object getService (String jndiName) {
		return getService(jndiName,false);
	}

	public static Object getService (String jndiName, boolean isRemote) {
		
		Object intial = (Object)null;
		
		if (isRemote) {
			try {
				intial = (Object)Q70EjbFactory.getEjbHome(jndiName);
			} catch (NamingException ne) {
				ne.printStackTrace();
			}
		} else {
			try {
				intial = (Object)Q70EjbFactory.getEjbHome(LOCAL_PREFIX+jndiName);
			} catch (NamingException ne) {
				ne.printStackTrace();
			}
		}
		Object stub=null;
		
		
		try {
			
			stub=intial.getClass().getMethod("create").invoke(intial);
			
			Class[] interfaces =stub.getClass().getInterfaces();
			for (int k=0;k<interfaces.length;k++) {
				if (Q70LogInterno.isEnabled())
					Q70LogInterno.log("intefaz: " + interfaces[k].getName());
			}
			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	
		Object result = null;
		try {
			ClassLoader loader = stub.getClass().getClassLoader();
			Class[] interfaces =stub.getClass().getInterfaces();
			
			result = Proxy.newProxyInstance(loader, interfaces, new Q70ServiceHandler(stub));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	
		return result;
	}
}
