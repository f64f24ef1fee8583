/*
 * Non-instantiable helper that looks up a JNDI name in a new default InitialContext on every call.
 */
package es.solmevo.frmk.negocio.adaptadorinvocacion.dynamic;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class Q70EjbFactory {
	private Q70EjbFactory() {
	}
	
	public static Object getEjbHome(String jndiName) throws NamingException {
		Context initialContext = new InitialContext ();
		return initialContext.lookup(jndiName);
	}
}
