/*
 * Contract for one resource pool: hand out and take back resources, release the pool and report
 * its size.
 */
package es.solmevo.frmk.infraestructura.poolCache;

public interface Q70RecursoPool {
	public abstract Q70RecursoPoolable getResource() throws Q70PoolException;

	public abstract void freeResource(Q70RecursoPoolable recurso);

	public abstract void release();

	public abstract int size();
}
