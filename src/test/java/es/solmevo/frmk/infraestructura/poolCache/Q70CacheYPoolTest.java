/*
 * Tests the cache and pool singletons set up by the application start. The cache tests cover
 * addElement returning the value it replaced, eviction of the oldest entries past the configured
 * size, and expiry by inactivity and by age once new timings are applied with reinitialize. The
 * pool tests register a pool with a maximum and a wait time, expect Q70PoolException when it stays
 * exhausted, and expect a resource freed during the wait to go to the waiting caller.
 */
package es.solmevo.frmk.infraestructura.poolCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.solmevo.frmk.Q70AplicacionWeb;

import org.junit.Before;
import org.junit.Test;

/**
 * Caché (alta, consulta, liberación, caducidad y tamaño) y pools de recursos.
 */
public class Q70CacheYPoolTest {

	@Before
	public void arrancar() throws Exception {
		Q70AplicacionWeb.arrancar();
	}

	@Test
	public void altaConsultaYLiberacion() {
		Q70GestorCache cache = Q70GestorCache.getSingleton();
		// null means the key was new; the second add returns the value it replaced.
		assertNull(cache.addElement("clave", "uno"));
		assertEquals("uno", cache.getElement("clave"));
		assertEquals("uno", cache.addElement("clave", "dos"));
		assertEquals("dos", cache.getElement("clave"));
		cache.freeCachedObject("clave");
		assertNull(cache.getElement("clave"));
	}

	@Test
	public void caducidadYTamano() throws Exception {
		Q70GestorCache cache = Q70GestorCache.getSingleton();
		try {
			// Tamaño configurado (100): los más antiguos salen
			for (int i = 0; i < 150; i++) {
				cache.addElement("t" + i, "v" + i);
			}
			// 150 entries against a limit of 100 leave 100: the first ones added, such as t0, were
			// evicted, and the newest, t149, remains.
			assertEquals(100, cache.getCacheSize());
			assertNull(cache.getElement("t0"));
			assertEquals("v149", cache.getElement("t149"));

			// Caducidad por tiempo sin acceso y por edad
			cache.setTinterv(100);
			cache.setTaccess(400);
			// The new check interval (100 ms) and idle limit (400 ms) only take effect after
			// reinitialize.
			cache.reinitialize();
			cache.addElement("inactivo", "x");
			cache.addElement("activo", "y");
			// "activo" is read every 150 ms for about 900 ms, so it never sits idle for 400 ms.
			// "inactivo" is never read, so it passes the limit and is removed.
			for (int i = 0; i < 6; i++) {
				Thread.sleep(150);
				assertNotNull(cache.getElement("activo"));
			}
			assertNull(cache.getElement("inactivo"));
			// A 300 ms maximum age expires "activo" even though it keeps being read, because
			// reading does not renew its age. The loop allows up to 900 ms for the check to
			// happen.
			cache.setTvida(300);
			cache.reinitialize();
			for (int i = 0; i < 6 && cache.getElement("activo") != null; i++) {
				Thread.sleep(150);
			}
			assertNull(cache.getElement("activo"));
		} finally {
			// The cache is a singleton, so it is emptied and its configured settings restored so
			// that later tests see the original size and timings.
			cache.freeCached();
			cache.reConfigure();
		}
	}

	/** Pool de objetos simples. */
	private static class PoolObjetos extends Q70RecursoPoolImpl {
		PoolObjetos(int maximo, long espera) {
			// Minimum 0, so no resources are created in advance; the wait is in milliseconds.
			super(0, maximo, espera);
		}

		/**
		 * Every call returns a new, empty poolable object.
		 */
		protected Q70RecursoPoolable newResource() {
			return new Q70RecursoPoolable() {
			};
		}
	}

	@Test
	public void poolConMaximoYEspera() throws Exception {
		Q70GestorPool gestor = Q70GestorPool.getSingleton();
		// With at most 2 resources and a 300 ms wait, the third request below must wait and then
		// fail.
		gestor.putResourcePool("prueba", new PoolObjetos(2, 300));
		final Q70RecursoPoolable uno = gestor.getResource("prueba");
		Q70RecursoPoolable dos = gestor.getResource("prueba");
		long inicio = System.currentTimeMillis();
		try {
			gestor.getResource("prueba");
			fail("Pool agotado sin excepción");
		} catch (Q70PoolException e) {
			// 290 rather than 300 leaves room for timer granularity.
			assertTrue(System.currentTimeMillis() - inicio >= 290);
		}
		// Un recurso liberado mientras se espera se entrega al que espera
		new Thread() {
			// Frees "uno" after 100 ms, within the 300 ms the main thread is waiting.
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				Q70GestorPool.getSingleton().freeResource("prueba", uno);
			}
		}.start();
		// The waiter receives the very instance that was freed.
		assertSame(uno, gestor.getResource("prueba"));
		// An unregistered pool name gives null, not an exception.
		assertNull(gestor.getResource("otro"));
		gestor.freeResource("prueba", dos);
	}
}
