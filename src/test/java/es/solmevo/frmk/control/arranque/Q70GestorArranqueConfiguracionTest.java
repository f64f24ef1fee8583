/*
 * Tests the sample application's startup manager against the Jetty instance shared by every test.
 * They check that startup registers the manager and starts logs, trace, cache and exceptions, and
 * that global and application properties and configuration streams can be read. They also cover
 * rewriting and reloading a component's configuration, switching to and from test-case
 * configuration, and the JMX actions. The tests share singletons and static fields, so each one
 * that changes state restores it in a finally block to keep the others independent.
 */
package es.solmevo.frmk.control.arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import es.solmevo.frmk.Q70AplicacionWeb;
import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.logs.base.Q70GestorLogs;
import es.solmevo.frmk.infraestructura.poolCache.Q70GestorCache;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Test;

/**
 * Arranque, configuración, reconfiguración y monitorización JMX de la
 * aplicación de ejemplo.
 */
public class Q70GestorArranqueConfiguracionTest {

	@Before
	public void arrancar() throws Exception {
		// Starts the server only the first time. On every call it also sets the thread's context
		// class loader, which the static lookups below depend on.
		Q70AplicacionWeb.arrancar();
	}

	@Test
	public void arranqueYParada() throws Exception {
		// Startup leaves the manager in the servlet context under ID_COMPONENTE.
		Object gestor = Q70AplicacionWeb.getContexto().getServletContext().getAttribute(Q70GestorArranqueConfiguracion.ID_COMPONENTE);
		assertTrue(gestor instanceof Q70GestorArranqueConfiguracion);
		assertNotNull(Q70GestorLogs.getSingleton().getLog("LOG_NAVEGACION"));
		assertTrue(Q70Traza.getSingleton().isTraceActive());
		assertEquals(100, Q70GestorCache.getSingleton().tam);
		assertEquals("/error.jsp", Q70GestorDeExcepciones.getSingleton().getErrorPages().get("DEFAULT"));
		// The (?s) flag lets the dot match newlines, so the whole page reduces to the h1 text
		// before " del framework". The body is raw HTML, so the entity stays encoded.
		assertEquals("Aplicaci&oacute;n de ejemplo", new Q70AplicacionWeb().get("/inicio.do").replaceAll("(?s).*<h1>(.*) del framework.*", "$1"));

		// La parada detiene los componentes: los logs cierran sus destinos
		Q70AplicacionWeb.getContexto().stop();
		try {
			assertFalse(Logger.getLogger("LOG_ACCESOS").getAllAppenders().hasMoreElements());
		} finally {
			// The restart is in finally so that a failed assertion does not leave the shared
			// application stopped for later tests.
			Q70AplicacionWeb.getContexto().start();
			// arrancar runs again so that this thread picks up the class loader of the restarted
			// context.
			Q70AplicacionWeb.arrancar();
		}
		assertTrue(Logger.getLogger("LOG_ACCESOS").getAllAppenders().hasMoreElements());
	}

	@Test
	public void configuracionYPropiedades() throws Exception {
		assertEquals("nodo1", Q70GestorArranqueConfiguracion.getGlobalProperty("GLOBAL_NOMBRE_INSTANCIA"));
		// The data source is defined for the application "PRUEBA" only, so the global lookup on
		// the next line finds nothing.
		assertEquals("java:comp/env/jdbc/q70app", Q70GestorArranqueConfiguracion.getApplicationProperty("PRUEBA", null, "DATASOURCE_APLICACION"));
		assertNull(Q70GestorArranqueConfiguracion.getGlobalProperty("DATASOURCE_APLICACION"));
		// $$$CLAVE$$$: primero q70.properties, después las propiedades de la aplicación
		assertEquals("target/logs/accesos.log",
				Q70GestorLogs.getSingleton().getConfiguracionLogs().getConfiguracion("LOG_ACCESOS").getProperty("FICHERO"));
		assertEquals("java:comp/env/jdbc/q70app",
				Q70GestorLogs.getSingleton().getConfiguracionLogs().getConfiguracion("LOG_NAVEGACION").getProperty("DATASOURCE"));
		assertNotNull(Q70GestorArranqueConfiguracion.getResourceAsStream("q70/cache.xml"));
		assertNotNull(Q70GestorArranqueConfiguracion.getApplicationConfigAsStream("excepciones.xml"));
		assertNotNull(Q70GestorArranqueConfiguracion.getApplicationDataAsStream("beanMonitorizacion.txt"));
		// A configuration file that does not exist gives null rather than an exception.
		assertNull(Q70GestorArranqueConfiguracion.getApplicationConfigAsStream("no-existe.xml"));
	}

	@Test
	public void reconfiguracion() throws Exception {
		assertTrue(Q70GestorArranqueConfiguracion.reconfigurarComponente("cache"));
		assertFalse(Q70GestorArranqueConfiguracion.reconfigurarComponente("desconocido"));
		assertTrue(Q70GestorArranqueConfiguracion.getConfiguracionComponente("cache").indexOf("\"tamano\" value=\"100\"") > 0);

		// El cambio se escribe en la carpeta de configuración del class path y se relee
		String prefijo = Q70GestorArranqueConfiguracion.PREFIJO_PATH_CONFIGURACION_GLOBAL_ABSOLUTO;
		// The prefix is a static field shared by all tests, so it is redirected to target/config
		// only for this block and restored in finally.
		Q70GestorArranqueConfiguracion.PREFIJO_PATH_CONFIGURACION_GLOBAL_ABSOLUTO = new File("target/config").getAbsolutePath() + "/";
		HashMap cambios = new HashMap();
		try {
			cambios.put("tamano", "7");
			// Una propiedad que la configuración no tiene no cambia nada
			cambios.put("noExiste", "1");
			// Only "tamano" exists in the cache configuration, so the cache size becomes 7 and
			// "noExiste" is ignored.
			Q70GestorArranqueConfiguracion.setConfiguracionComponente("cache", cambios);
			assertEquals(7, Q70GestorCache.getSingleton().tam);
			cambios.remove("noExiste");
			cambios.put("tamano", "100");
			// Sets the size back to 100, the value the startup test and the JMX test expect.
			Q70GestorArranqueConfiguracion.setConfiguracionComponente("cache", "tamano", cambios);
			assertEquals(100, Q70GestorCache.getSingleton().tam);
		} finally {
			Q70GestorArranqueConfiguracion.PREFIJO_PATH_CONFIGURACION_GLOBAL_ABSOLUTO = prefijo;
		}

		// Casos de prueba: todo se recarga de testCase/ y se vuelve; los logs siguen escribiendo
		Q70GestorArranqueConfiguracion gestor = (Q70GestorArranqueConfiguracion) Q70GestorArranqueConfiguracion.getAttribute(Q70GestorArranqueConfiguracion.ID_COMPONENTE);
		// In test-case mode the cache has size 10 and logs write under testCase/.
		// reconfigureAfterTestCase runs in finally so a failure cannot leave that mode active.
		gestor.reconfigureForTestCase();
		try {
			assertEquals(10, Q70GestorCache.getSingleton().tam);
			assertEquals("target/logs/testCase/accesos.log",
					Q70GestorLogs.getSingleton().getConfiguracionLogs().getConfiguracion("LOG_ACCESOS").getProperty("FICHERO"));
			assertNotNull(Q70GestorDeExcepciones.getSingleton().getErrorPages());
		} finally {
			gestor.reconfigureAfterTestCase();
		}
		assertEquals(100, Q70GestorCache.getSingleton().tam);
		// After returning from test-case mode, both logs still have appenders.
		assertTrue(Logger.getLogger("LOG_ACCESOS").getAllAppenders().hasMoreElements());
		assertTrue(Logger.getLogger("LOG_NAVEGACION").getAllAppenders().hasMoreElements());
	}

	@Test
	public void monitorizacionJMX() throws Exception {
		// Actions are invoked by name. Actions without arguments pass null for both the arguments
		// and their type signature.
		assertEquals("Framework Q70", Q70GestorArranqueConfiguracion.invocarAccionJMX("consultarEstadoAplicacion", null, null));
		Object[] estado = (Object[]) Q70GestorArranqueConfiguracion.invocarAccionJMX("validarEstadoAplicacion", null, null);
		assertEquals(Arrays.asList(new Object[] { "Q70Prueba 1: Resultado correcto (Framework Q70)" }), Arrays.asList(estado));
		// Adds a String so that the cache size is positive and the cached-object list contains
		// "java.lang.String".
		Q70GestorCache.getSingleton().addElement("jmx", "valor");
		assertTrue(((Integer) Q70GestorArranqueConfiguracion.invocarAccionJMX("getCacheSize", null, null)).intValue() > 0);
		assertTrue(((java.util.List) Q70GestorArranqueConfiguracion.invocarAccionJMX("getCachedObjects", null, null)).contains("java.lang.String"));
		// The argument array and the type-name array go in pairs, one type name per argument.
		Q70GestorArranqueConfiguracion.invocarAccionJMX("freeCachedObject", new Object[] { "jmx" }, new String[] { "java.lang.String" });
		assertNull(Q70GestorCache.getSingleton().getElement("jmx"));
		// Makes one request so that there is access-time data to average.
		new Q70AplicacionWeb().get("/inicio.do");
		assertNotNull(Q70GestorArranqueConfiguracion.invocarAccionJMX("getAverageAccessTime", null, null));
		assertTrue(((Long) Q70GestorArranqueConfiguracion.invocarAccionJMX("getMemorySpace", null, null)).longValue() > 0);
		// Solo los beans de la aplicación (ninguno configurado en el ejemplo)
		assertTrue(Q70GestorArranqueConfiguracion.getBeansMonitorizacion().isEmpty());
	}
}
