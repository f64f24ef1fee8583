/*
 * Contract for a keyed store of resource pools: borrow or return a resource by key, expose the
 * pools, release them.
 */
package es.solmevo.frmk.infraestructura.poolCache;

import java.util.Hashtable;

public interface Q70AlmacenRecursosPool {
	public abstract Q70RecursoPoolable getResource(Object key) throws Q70PoolException;

	public abstract Hashtable getResourcePools();

	public abstract void freeResource(Object key, Q70RecursoPoolable r);

	public abstract void release();
}
