/*
 * Contract for a keyed cache: add and read values, list cached objects, remove one or all entries,
 * count entries.
 */
package es.solmevo.frmk.infraestructura.poolCache;

import java.util.ArrayList;

public interface Q70GestorCacheInterface {

	Object addElement(Object key, Object value);
		
	Object getElement(Object key);
		
    ArrayList getCachedObjects();

	void freeCachedObject(String nomObj);

        void freeCached();

        int getCacheSize();
}
