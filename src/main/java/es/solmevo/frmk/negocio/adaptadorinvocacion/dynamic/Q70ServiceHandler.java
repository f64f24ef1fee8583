/*
 * Invocation handler behind the proxies from Q70ServiceFactory. Each call logs the stub class,
 * method and arguments, then begins a UserTransaction from JNDI and runs the method on the stub.
 * The transaction is committed or rolled back by its status, and the outcome is logged. On failure
 * the transaction is rolled back, an ERROR entry is written, and the business method's own
 * exception is rethrown.
 */
package es.solmevo.frmk.negocio.adaptadorinvocacion.dynamic;

import es.solmevo.frmk.infraestructura.logs.transacciones.Q70LogTransacciones;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

public class Q70ServiceHandler implements InvocationHandler {
	
	public static Q70LogTransacciones logTransacciones = Q70LogTransacciones.getSingleton();
	/**
	 * Set once by the constructor; when null, every call returns null with no logging or
	 * transaction.
	 */
	Object stubEJB;
	
	public Q70ServiceHandler (Object stubEJB) {
		this.stubEJB = stubEJB;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object myObject =null;
		
		int estatusTX = -1;
		StringBuffer parameters=null;
		UserTransaction ut=null;
		
		try {
			if (stubEJB==null)
			{
				return null;
			}
			parameters = new StringBuffer();
			// Proxy calls to no-argument methods arrive with args null. Arguments are joined with
			// commas, e.g. "a,3"; with no arguments a single space is logged.
			if (args!=null && args.length>0) {
				for (int i=0;i<args.length;i++) {
					
					parameters.append(args[i]);
					if (i!=args.length-1)
						parameters.append(",");
				}
			} else {
				parameters.append(" ");
			}
			if (logTransacciones.isEnabled()) {
				logTransacciones.log(stubEJB.getClass().getName(),method.getName(),parameters.toString(),null,null,null);
			}
			 
			Context jndiContext = new InitialContext();
			ut = (UserTransaction)jndiContext.lookup("java:comp/UserTransaction");
			
			ut.begin();
		
			// The interface method received from the proxy is invoked on the stub, which
			// implements that interface.
			myObject = method.invoke(stubEJB, args);
			
			// Kept as the numeric status constant for the log; it stays -1 if the failure happens
			// before this point.
			estatusTX = ut.getStatus();
			 
			// Any status other than ACTIVE or MARKED_ROLLBACK leaves the transaction untouched.
			switch (estatusTX) {
        		case Status.STATUS_ACTIVE:
        				ut.commit();
        				break;
            	case Status.STATUS_MARKED_ROLLBACK:
            			ut.rollback();
            			break;
             }
			
			
			if (logTransacciones.isEnabled()) {
				logTransacciones.log(stubEJB.getClass().getName(),method.getName(),parameters.toString(),"OK",""+estatusTX,myObject != null ? myObject.toString() : null);
			}
		} catch (Throwable cause) {
			// Rolls back only when a transaction was obtained and is still associated.
			if (ut != null && ut.getStatus() != Status.STATUS_NO_TRANSACTION) ut.rollback();
			cause.printStackTrace();
			logTransacciones.log(stubEJB.getClass().getName(),method.getName(),parameters.toString(),"ERROR",""+estatusTX,"");
			// La excepción del método de negocio, no la de la reflexión
			throw cause instanceof InvocationTargetException ? ((InvocationTargetException) cause).getTargetException() : cause;
		}
		
		
		return myObject;
	}
	
}
