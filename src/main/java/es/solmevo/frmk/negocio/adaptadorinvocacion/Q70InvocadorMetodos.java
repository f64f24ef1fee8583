/*
 * Static helpers that call a method by name through reflection and differ only in how the target
 * Method is chosen. invokeB scans declared methods and matches on runtime argument class names.
 * The three-argument invoke derives parameter types from the arguments. The four-argument invoke
 * takes the types explicitly.
 */
package es.solmevo.frmk.negocio.adaptadorinvocacion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Q70InvocadorMetodos {
	
	/**
	 * Only methods declared by the stub's own class are seen, not inherited ones. Matching
	 * compares exact class names, so an int parameter never matches an Integer argument ("int" vs
	 * "java.lang.Integer"). A null argument fails at getClass(). When nothing matches, null is
	 * returned, just as for a method that returns null.
	 */
	public static Object invokeB(Object stub, String methodName, Object[] parameters)
		throws	IllegalArgumentException, IllegalAccessException, InvocationTargetException {

		Object returnValue=null;
		
		Method[] metodos = stub.getClass().getDeclaredMethods();
		for (int i=0;i<metodos.length;i++)
		{
			if (metodos[i].getName().equals(methodName))
			{
				Class[] parametros = metodos[i].getParameterTypes(); 
				boolean todosParamIguales = true;
				if (parametros.length==parameters.length)
				{
					for (int j=0; j<parametros.length;j++)
					{
						if (!parametros[j].getName().equals(parameters[j].getClass().getName()))
						{
							todosParamIguales = false;
						}
					}
					if (todosParamIguales)
					{
						returnValue = metodos[i].invoke(stub,parameters);
						return returnValue;
					}
					
				}
			}
		}
		
		return null;
	}

	/**
	 * Each argument's runtime class is used as the exact parameter type. For example, an ArrayList
	 * argument won't find a method declared with a List parameter, and getMethod then throws
	 * NoSuchMethodException. Null arguments fail at getClass().
	 */
	public static Object invoke(Object obj, String methodName, Object[] methodArgs) 
		throws	IllegalArgumentException, IllegalAccessException, 
				InvocationTargetException, SecurityException, 
				NoSuchMethodException {
		
		Object returnValue=null;
		Class[] argTypes = new Class[methodArgs.length];

		for (int i=0;i<methodArgs.length;i++) {
			argTypes[i] = methodArgs[i].getClass();
		}
		
		Class r = obj.getClass(); 
		Method m = r.getMethod(methodName,argTypes);
		
		returnValue = m.invoke(obj, methodArgs);
		
		return returnValue ;
	}
	
	/**
	 * getMethod finds public methods, including inherited ones, whose parameter types equal
	 * argTypes exactly.
	 */
	public static Object invoke(Object obj, String methodName, Object[] methodArgs, Class[] argTypes) throws	IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException {
		Object returnValue=null;
		
		Class r = obj.getClass(); 
		Method m = r.getMethod(methodName,argTypes);
		
		returnValue = m.invoke(obj, methodArgs);
		
		return returnValue ;
		
	}
}
