/*
 * SUSTITUTO (stubs/) del UserTransaction del contenedor EJB, que no se
 * reconstruye. Se publica en java:comp/UserTransaction (WEB-INF/jetty-env.xml).
 * Lleva el estado de la transaccion de cada hilo: begin, commit, rollback y
 * estado; no coordina ningun recurso.
 */
package contenedor;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

public class TransaccionUsuario implements UserTransaction {

	/** Estado de la transaccion de cada hilo */
	private static final ThreadLocal estado = new ThreadLocal();

	public int getStatus() {
		Integer actual = (Integer) estado.get();
		return actual == null ? Status.STATUS_NO_TRANSACTION : actual.intValue();
	}

	public void begin() throws NotSupportedException {
		if (getStatus() != Status.STATUS_NO_TRANSACTION) {
			throw new NotSupportedException("Ya hay una transaccion en este hilo");
		}
		estado.set(new Integer(Status.STATUS_ACTIVE));
	}

	public void commit() throws RollbackException {
		int actual = terminar();
		if (actual == Status.STATUS_MARKED_ROLLBACK) {
			throw new RollbackException("Transaccion marcada para deshacer");
		}
	}

	public void rollback() {
		terminar();
	}

	public void setRollbackOnly() {
		terminar();
		estado.set(new Integer(Status.STATUS_MARKED_ROLLBACK));
	}

	public void setTransactionTimeout(int segundos) {
	}

	private int terminar() {
		int actual = getStatus();
		if (actual == Status.STATUS_NO_TRANSACTION) {
			throw new IllegalStateException("No hay transaccion en este hilo");
		}
		estado.remove();
		return actual;
	}
}
