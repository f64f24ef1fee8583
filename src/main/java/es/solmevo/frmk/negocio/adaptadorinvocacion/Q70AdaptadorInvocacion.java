/*
 * Calls a named business method on an EJB through reflection and wraps the call in a container
 * transaction with logging. A home object is obtained through Q70FactoriaEJBHome, locally or from
 * a remote provider, and its create() gives the bean. The call's parameters are logged, then a
 * UserTransaction from JNDI is begun around the invocation and committed or rolled back according
 * to its status. On failure the Throwable comes back as the return value, so callers must test
 * whether the result is a Throwable.
 */
package es.solmevo.frmk.negocio.adaptadorinvocacion;

import es.solmevo.frmk.infraestructura.logs.transacciones.Q70LogTransacciones;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.lang.reflect.InvocationTargetException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

public class Q70AdaptadorInvocacion{
	
	/**
	 * Shared singletons, read by every invocation for the transaction log and the debug trace.
	 */
	public static Q70LogTransacciones logTransacciones = Q70LogTransacciones.getSingleton();
	public static Q70Traza traza = Q70Traza.getSingleton();

	/**
	 * Component tag passed with every trace line written here.
	 */
	public static final String COMPONENTE = "ADAPTADOR_INVOCACION";
	/**
	 * Standard JNDI name under which the container binds the UserTransaction.
	 */
	public static final String JNDI_TX = "java:comp/UserTransaction";

	
	
	/**
	 * The local cached home is used only when both factory class and URL are null; if either is
	 * set, the remote lookup is used. The bean comes from calling the home's public no-argument
	 * create() reflectively, so a home without one fails with NoSuchMethodException.
	 */
	private static Object createEJB(String ejbName, String initialContextFactoryClass, String providerURL) 
		throws NamingException, SecurityException, 
			   NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		
		Object res=null;
		
		Object homeEJB = null;
		if (initialContextFactoryClass==null && providerURL ==null) {
			homeEJB = Q70FactoriaEJBHome.getSingleton().getHome(ejbName);
		} else {
			homeEJB = Q70FactoriaEJBHome.getSingleton().getRemoteHome(ejbName,initialContextFactoryClass,providerURL);
		}					
		res = homeEJB.getClass().getMethod("create").invoke(homeEJB);
		
		return res;
	}	
	
	/**
	 * Joins the arguments' toString() values with " - ", so {"a", 3} gives "a - 3"; null elements
	 * appear as "null". A null or empty array gives null rather than an empty string.
	 */
	private static String buildParametersString(Object[] args) {
		
		String parameters="";
		StringBuffer parametersBuffer=new StringBuffer();
		
		if ( args!=null && args.length>0) {
			for (int i=0;i<args.length;i++) {
				parametersBuffer.append(args[i]);
				if (i!=args.length-1)
					parametersBuffer.append(" - ");
			}
			parameters = parametersBuffer.toString();
			return parameters;
		} 
		else
			return null;
	}
	
	
	/**
	 * Shortcut for the local path: null factory class and URL make createEJB use the cached local
	 * home.
	 */
	public static Object invokeFunction(
		String ejbName, 
		String methodName, 
		Object[] args,
		Class[] classNames)
		throws 	SecurityException, IllegalArgumentException, 
				NamingException, NoSuchMethodException, 
				IllegalAccessException, InvocationTargetException{
		
		return invokeFunction(ejbName,methodName,args,classNames,null,null);
	}

	public static Object invokeFunction(
		String ejbName, 
		String methodName, 
		Object[] args,
		Class[] classNames,
		String initialContextFactoryClass,
		String providerURL)
		
		throws 	SecurityException, IllegalArgumentException, 
				NamingException, NoSuchMethodException, 
				IllegalAccessException, InvocationTargetException{

		return processFunctionInvocation(ejbName,methodName,args,classNames,initialContextFactoryClass,providerURL);
	}	
		
	/**
	 * Bean creation, argument logging, transaction begin, invocation and commit or rollback all
	 * share one outer catch. A failure at any step is logged as ERROR and returned instead of
	 * thrown.
	 */
	private static Object processFunctionInvocation(
		String ejbName, 
		String methodName, 
		Object[] args,
		Class[] classNames,
		String initialContextFactoryClass,
		String providerURL)
		
		throws 	SecurityException, IllegalArgumentException, 
				NamingException, NoSuchMethodException, 
				IllegalAccessException, InvocationTargetException{

		String parametersString=null;
		Object resultAux=null;
		
		String estTX=null;
		UserTransaction ut=null;
		
		if (traza.isTraceActive()) {
			String aux = "EjbName: " + ejbName;
			aux +=  "- method: " + methodName;
			if (args!=null)
				aux +=  "- args: " + args.toString();
			if (classNames!=null)
				aux +=  "- argTypes: " + classNames.toString();
			if (initialContextFactoryClass !=null)
				aux +=  "- initialCtxFactory: " + initialContextFactoryClass;
			if (providerURL !=null)
				aux +=  "- providerURL: " + providerURL;
			
			traza.trace(COMPONENTE,Q70TraceLevel.DEBUG,aux);
		}
			
		try {
			Object res=null;
			try {
				// If creation fails, ut is still null and parametersString not yet built, so the
				// outer catch skips the rollback and logs null parameters.
				res = createEJB(ejbName,initialContextFactoryClass,providerURL);
				if (traza.isTraceActive()) {
					if (res !=null)
						traza.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Objeto cretado de tipo " + res.getClass().getName());
					else
						traza.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Objeto NO creado");
				}
			} catch (Throwable objCreationException) {
				throw objCreationException;
			}
			
			parametersString = buildParametersString(args);
			// No arguments are logged as an empty string rather than null.
			if (logTransacciones.isEnabled()) {
				if (parametersString!=null)
					logTransacciones.log(ejbName,methodName,parametersString,null,null,null);
				else
					logTransacciones.log(ejbName,methodName,"",null,null,null);
			}
			
			Context jndiContext = new InitialContext();
			ut = (UserTransaction)jndiContext.lookup(JNDI_TX);
			// The transaction is begun before the invocation, so the business method runs inside
			// it.
			ut.begin();
			
			// The method is resolved by exact parameter types from classNames, not from the
			// runtime classes of args.
			resultAux = Q70InvocadorMetodos.invoke(res,methodName,args,classNames);
			
			 // Only ACTIVE and MARKED_ROLLBACK are handled; for any other status the transaction
			 // is left as is and estTX stays null in the OK log.
			 switch (ut.getStatus()) {
        		case Status.STATUS_ACTIVE:
        				ut.commit();
        				estTX="COMMIT";
        				break;
            	case Status.STATUS_MARKED_ROLLBACK:
            			ut.rollback();
            			estTX="ROLLBACK";
            			break;
             }
		} catch (Throwable execError) {
			try {
				// Rolls back only a transaction that was obtained and is still associated. Errors
				// during rollback are ignored so that the original failure is the one returned.
				if (ut != null && ut.getStatus() != Status.STATUS_NO_TRANSACTION) ut.rollback();
			} catch (Exception rollbackError) {
			}
			if (logTransacciones.isEnabled()) {
				logTransacciones.log(ejbName,methodName,parametersString,"ERROR",null,null);
			}
			
			// An InvocationTargetException, from create() or from the business method, drops the
			// cached home so the next call looks it up again in JNDI.
			if (execError instanceof InvocationTargetException) {
				Q70FactoriaEJBHome.getSingleton().invalidateCachedHome(ejbName,providerURL);
			}
			
			// the failure is handed back to the caller as the result instead of being thrown
			return execError;
		}
		
		

		// A null result is logged as null, not as the text "null".
		String resultToLog=null;
		
		if (resultAux!=null)
			resultToLog=resultAux.toString();
		if (logTransacciones.isEnabled()) {
			logTransacciones.log(ejbName,methodName,parametersString,"OK",estTX,resultToLog);
		}
		
		return resultAux;	
	}
	

}
