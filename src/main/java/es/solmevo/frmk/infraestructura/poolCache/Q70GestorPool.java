/*
 * Single shared keyed pool store, created lazily by getSingleton; pools are added and used through
 * the inherited store methods.
 */
package es.solmevo.frmk.infraestructura.poolCache;

import java.util.Vector;

public class Q70GestorPool extends Q70AlmacenRecursosPoolImpl{
	
	private static Q70GestorPool instance;
	private Vector drivers;
	
	private Q70GestorPool(){
	}
	
	private void createPools(Q70RecursoPool recursoPool, String poolKey){
		
		this.putResourcePool(poolKey, recursoPool);
		
	}
	
	
	public static Q70GestorPool getSingleton(){
		
		if (instance == null){
			instance = new Q70GestorPool();
		}
		
		return instance;
	}
	
}
