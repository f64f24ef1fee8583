/*
 * Exercises the business logs and the trace after application start. The usuario helper stores
 * common data (user and application) in the log manager for the current thread, and the @After
 * step clears it. Access and transaction logs are checked in the files they write under
 * target/logs. The navigation log is checked by counting rows through the JNDI data source, and
 * the trace by which messages its configured condition lets through.
 */
package es.solmevo.frmk.infraestructura.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.solmevo.frmk.Q70AplicacionWeb;
import es.solmevo.frmk.infraestructura.logs.accesos.Q70LogAccesos;
import es.solmevo.frmk.infraestructura.logs.base.Q70DatosComunes;
import es.solmevo.frmk.infraestructura.logs.base.Q70GestorLogs;
import es.solmevo.frmk.infraestructura.logs.conectores.Q70LogConectores;
import es.solmevo.frmk.infraestructura.logs.incidencias.Q70LogIncidencias;
import es.solmevo.frmk.infraestructura.logs.transacciones.Q70LogTransacciones;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Logs de negocio en cada destino configurado, con los datos comunes del hilo,
 * y traza filtrada por su condición.
 */
public class Q70LogsYTrazaTest {

	@Before
	public void arrancar() throws Exception {
		Q70AplicacionWeb.arrancar();
	}

	@After
	public void limpiar() {
		// Common data is kept per thread and all tests run on the same thread, so without this a
		// user set in one test would appear in the next.
		Q70GestorLogs.getSingleton().getCommonDataManager().clearData();
	}

	/**
	 * Replaces the current thread's common data; the log lines written afterwards are expected to
	 * carry this user.
	 */
	private static void usuario(String usuario) {
		Q70DatosComunes datos = new Q70DatosComunes();
		datos.setIdUsuario(usuario);
		datos.setAplicacion("q70app");
		Q70GestorLogs.getSingleton().getCommonDataManager().setData(datos);
	}

	private static String fichero(String ruta) throws Exception {
		// Reads the whole file as UTF-8. The files keep earlier output, so callers search for a
		// text instead of comparing the full content.
		return new String(Files.readAllBytes(new File(ruta).toPath()), "UTF-8");
	}

	/**
	 * Counts navigation log rows matching a SQL predicate that is concatenated into the query. The
	 * connection is closed in finally even when the query throws.
	 */
	private static int filas(String condicion) throws Exception {
		DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/q70app");
		Connection con = ds.getConnection();
		try {
			ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM Q70LOG_NAVEGACION WHERE " + condicion);
			rs.next();
			return rs.getInt(1);
		} finally {
			con.close();
		}
	}

	@Test
	public void logsEnSusDestinos() throws Exception {
		usuario("ana");
		Q70LogAccesos.getSingleton().log("F01", "jdbc/q70app", "TABLA1", "select uno", "LECTURA", "OK");
		String accesos = fichero("target/logs/accesos.log");
		assertTrue(accesos.indexOf("select uno") > 0 && accesos.indexOf("ana") > 0);
		Q70LogTransacciones.getSingleton().log("OI01", "metodoPrueba", "datos", "OK", "COMMIT", "respuesta");
		assertTrue(fichero("target/logs/transacciones.log").indexOf("metodoPrueba") > 0);
		assertTrue(Q70LogIncidencias.getSingleton().isEnabled() && Q70LogConectores.getSingleton().isEnabled());
		// The incidence logger must have a console appender registered under exactly this name.
		assertTrue(Logger.getLogger("LOG_INCIDENCIAS").getAppender("APP C LOG_INCIDENCIAS") instanceof ConsoleAppender);
	}

	@Test
	public void peticionEnElLogDeNavegacion() throws Exception {
		// The count is taken first because the table keeps rows from earlier runs, so only the
		// increase is checked.
		int antes = filas("COD_PAGINA = 'inicio.do' AND CANAL = 'BROWSER-PC' AND APLICACION = 'q70app'");
		Q70AplicacionWeb navegador = new Q70AplicacionWeb();
		navegador.get("/inicio.do");
		assertEquals(200, navegador.estado);
		// La salida se anota después de enviar la respuesta
		for (int i = 0; i < 20 && filas("COD_PAGINA = 'inicio.do' AND CANAL = 'BROWSER-PC' AND APLICACION = 'q70app'") < antes + 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(antes + 2, filas("COD_PAGINA = 'inicio.do' AND CANAL = 'BROWSER-PC' AND APLICACION = 'q70app'"));
		// The subquery picks the session of the newest row, expected to be this request's, and
		// that session must have exactly its ENTRADA and SALIDA rows.
		assertEquals(2, filas("COD_PAGINA = 'inicio.do' AND TIPO IN ('ENTRADA', 'SALIDA') AND ID_SESION IN "
				+ "(SELECT ID_SESION FROM Q70LOG_NAVEGACION ORDER BY TIMESTAMP DESC LIMIT 1)"));
	}

	@Test
	public void trazaSegunSuCondicion() throws Exception {
		// CONDICION: NIVEL = WARN OR ID_USUARIO = depurador
		Q70Traza traza = Q70Traza.getSingleton();
		usuario("luis");
		// For luis only the level can match. DEBUG is filtered out, while ERROR passes "NIVEL =
		// WARN", which acts as a minimum level.
		traza.trace("PRUEBA", Q70TraceLevel.DEBUG, "debug de luis");
		traza.trace("PRUEBA", Q70TraceLevel.ERROR, "error de luis");
		usuario("depurador");
		// The user clause lets a DEBUG message through whatever its level.
		traza.trace("PRUEBA", Q70TraceLevel.DEBUG, "debug de depurador");
		String fichero = fichero("target/logs/traza.log");
		assertFalse(fichero.indexOf("debug de luis") > 0);
		assertTrue(fichero.indexOf("error de luis") > 0);
		assertTrue(fichero.indexOf("debug de depurador") > 0);
	}
}
