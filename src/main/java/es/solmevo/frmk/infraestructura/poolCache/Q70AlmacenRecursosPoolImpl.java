/*
 * Keeps resource pools in a table keyed by object and forwards borrow, return and release calls to
 * the pool stored under the given key.
 */
package es.solmevo.frmk.infraestructura.poolCache;

import java.util.Enumeration;
import java.util.Hashtable;

public class Q70AlmacenRecursosPoolImpl implements Q70AlmacenRecursosPool {
	private Hashtable resourcePools = new Hashtable();

	/**
	 * Returns null, without error, when no pool is stored under the key; only the pool itself can
	 * throw.
	 */
	public Q70RecursoPoolable getResource(Object key) throws Q70PoolException {
		Q70RecursoPoolable resource = null;
		Q70RecursoPool resourcePool = getResourcePool(key);
		if (resourcePool != null) {
			resource = resourcePool.getResource();
		}
		return resource;
	}

	protected Q70RecursoPool getResourcePool(Object key) {
		return (Q70RecursoPool) resourcePools.get(key);
	}
	
	/**
	 * Returns the live table, so changes made through it alter this store.
	 */
	public Hashtable getResourcePools() {
		return resourcePools;
	}
	
	public void freeResource(Object key, Q70RecursoPoolable r) {
		Q70RecursoPool resourcePool = getResourcePool(key);
		if (resourcePool != null) {
			resourcePool.freeResource(r);
		}
	}
	
	public void putResourcePool(Object key, Q70RecursoPool resourcePool) {
		resourcePools.put(key, resourcePool);
	}
	
	public synchronized void release() {
		Enumeration allPools = resourcePools.keys();
		while (allPools.hasMoreElements()) {
			getResourcePool(allPools.nextElement()).release();
		}
	}
}
