/*
 * Tests the Q70SesionDatos singleton against the application's H2 database, which is looked up
 * through JNDI as java:comp/env/jdbc/q70app. Most tests build an operation context with
 * operacion(), chained to a user session context and the ENT01 entity global, then call the
 * singleton's save, refresh and invalidate methods. The static helpers read, seed and delete
 * Q70SESIONES rows directly, so assertions check what was actually stored. All tests share one
 * database, so each test first clears its own user's rows with borrar before it creates contexts.
 */
package es.solmevo.frmk.presentacion.sesiondatos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import es.solmevo.frmk.Q70AplicacionWeb;
import es.solmevo.frmk.conectores.conectorJDBC.Q70ConectorJDBC;
import es.solmevo.frmk.conectores.conectorJDBC.Q70DatosDeThread;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.seguridad.Q70InformacionSeguridadInterface;
import es.solmevo.frmk.infraestructura.seguridad.Q70InformacionSeguridadUsuario;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70BorradoSesionesDataSource;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70ContextoEJIERuntimeException;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70EjecutaBorradoSesionesBD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.naming.InitialContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.sql.DataSource;

import n38c.exe.N38API;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.junit.Before;
import org.junit.Test;

/**
 * Contextos de datos: globales, de sesión de usuario y grupo, de operación,
 * su seguridad, la limpieza de sesiones y la purga de la base de datos.
 */
public class Q70ContextosTest {

	/**
	 * Fetched again after each start, so every test works on the singleton of the running
	 * application.
	 */
	private Q70SesionDatos km;

	@Before
	public void arrancar() throws Exception {
		// Runs before getSingleton, so the singleton is read only after the application has been
		// started.
		Q70AplicacionWeb.arrancar();
		km = Q70SesionDatos.getSingleton();
	}

	/**
	 * Returns the integer in the first column of the first row, meant for count(*) queries;
	 * rs.next() is not checked, so a query with no rows makes getInt throw.
	 */
	private static int filas(String sql) throws Exception {
		Connection con = ((DataSource) new InitialContext().lookup("java:comp/env/jdbc/q70app")).getConnection();
		try {
			ResultSet rs = con.createStatement().executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		} finally {
			// Closing in finally releases the connection even when the query throws.
			con.close();
		}
	}

	/** Valor guardado de un atributo de la sesión de un usuario (la fila ha de existir). */
	private static Object datoGuardado(String usuario, String atributo) throws Exception {
		Connection con = ((DataSource) new InitialContext().lookup("java:comp/env/jdbc/q70app")).getConnection();
		try {
			ResultSet rs = con.createStatement().executeQuery(
					"select DATOS_SES from Q70SESIONES where ID_SES = '" + usuario + "' and ATRIBUTO_SES = '" + atributo + "'");
			assertTrue(rs.next());
			// DATOS_SES holds a Java-serialized object, so readObject rebuilds the stored value
			// for comparison with equals.
			return new ObjectInputStream(rs.getBinaryStream(1)).readObject();
		} finally {
			con.close();
		}
	}

	/**
	 * Seeds a row shaped like a stored last access: attribute lastAccessUsuario with a serialized
	 * Long, which is the row the purge test selects and decodes.
	 */
	private static void sesionAntigua(String id, long ultimoAcceso) throws Exception {
		ByteArrayOutputStream datos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(datos);
		// The time is wrapped in a Long because the stored value is read back as a serialized
		// object.
		out.writeObject(new Long(ultimoAcceso));
		out.close();
		Connection con = ((DataSource) new InitialContext().lookup("java:comp/env/jdbc/q70app")).getConnection();
		try {
			// The positional insert assumes three columns in the order ID_SES, ATRIBUTO_SES,
			// DATOS_SES.
			PreparedStatement ps = con.prepareStatement("insert into Q70SESIONES values (?,?,?)");
			ps.setString(1, id);
			ps.setString(2, "lastAccessUsuario");
			ps.setBytes(3, datos.toByteArray());
			ps.executeUpdate();
		} finally {
			con.close();
		}
	}

	/** Borra lo que quede en la base de datos de un usuario de pruebas. */
	private static void borrar(String usuario) throws Exception {
		Connection con = ((DataSource) new InitialContext().lookup("java:comp/env/jdbc/q70app")).getConnection();
		try {
			con.createStatement().executeUpdate("delete from Q70SESIONES where ID_SES = '" + usuario + "'");
		} finally {
			con.close();
		}
	}

	/** Contexto de operación sobre la sesión de un usuario y los globales. */
	private Q70ContextoEJIE operacion(String usuario) throws Exception {
		// The operation class declares only the String property "dato"; any other attribute falls
		// through to the chained contexts, as contextoDeOperacion shows.
		BasicDynaClass clase = new BasicDynaClass("op", null, new DynaProperty[] { new DynaProperty("dato", String.class) });
		Q70ContextoEJIE op = km.crearContextoOperacion(clase.newInstance(), "/op");
		List lista = new ArrayList();
		// The session context goes first and the ENT01 entity second, which sets the order in
		// which lookups fall through.
		lista.add(km.crearContextoSesionUsuario(usuario, null));
		lista.add(km.getContextoGlobal("ENTIDAD", "ENT01"));
		return km.addListaContextos(op, lista);
	}

	@Test
	public void contextosGlobales() throws Exception {
		assertEquals("Entidad de ejemplo", km.getContextoGlobal("ENTIDAD", "ENT01").get("nombre"));
		assertEquals("Departamento", km.getContextoGlobal("DEPARTAMENTO", "anonimo").get("nombre"));
		// El de la aplicación se guarda en su tabla con los valores del XML y se actualiza al cambiar
		Q70ContextoJerarquicoEJIE aplicacion = (Q70ContextoJerarquicoEJIE) km.getContextoGlobal("APLICACIONGLOBAL", "q70app");
		assertEquals("Aplicacion de ejemplo", aplicacion.get("titulo"));
		assertEquals(1, filas("select count(*) from Q70CTX_APLICACION where ID = 'q70app' and TITULO = 'Aplicacion de ejemplo'"));
		// Declared final so the anonymous observer can capture it and record each change notice.
		final List avisos = new ArrayList();
		Q70ContextoEJIEObservador observador = new Q70ContextoEJIEObservador() {
			public void update(Q70ContextoEJIE contexto, String tipo, String id, String atributo, Object valor) {
				avisos.add(atributo + "=" + valor);
			}
		};
		aplicacion.addContextoListener(observador);
		try {
			// Adds one to whatever is stored, so the test holds across runs: if visitas is 4, it
			// sets 5 and expects a row with VISITAS = 5 and the single notice "[visitas=5]".
			int visitas = ((Integer) aplicacion.get("visitas")).intValue() + 1;
			aplicacion.set("visitas", new Integer(visitas));
			assertEquals(1, filas("select count(*) from Q70CTX_APLICACION where ID = 'q70app' and VISITAS = " + visitas));
			assertEquals("[visitas=" + visitas + "]", avisos.toString());
		} finally {
			// Removed in finally so the observer stays off the shared global context even when an
			// assertion fails.
			aplicacion.removeContextoListener(observador);
		}
		// Passes only when at least six global contexts are registered.
		assertEquals(1, km.getContextosGlobales().size() >= 6 ? 1 : 0);
		try {
			// An unknown id throws Q70ContextoEJIERuntimeException instead of returning null.
			km.getContextoGlobal("ENTIDAD", "no-existe");
			fail("Contexto inexistente");
		} catch (Q70ContextoEJIERuntimeException e) {
			// esperada
		}
	}

	@Test
	public void sesionesDeUsuarioYGrupo() throws Exception {
		borrar("usuarioA");
		Q70ContextoEJIE op1 = operacion("usuarioA");
		Q70ContextoEJIE op2 = operacion("usuarioA");
		// Two operations for one user must share the same session context instance.
		Q70ContextoEJIE sesion = km.getContexto(op1, "SESIONUSUARIO");
		assertSame(sesion, km.getContexto(op2, "SESIONUSUARIO"));
		// The in-memory counter counts both openings (2), while the stored contadorSesionesUsuario
		// attribute is expected to read 1, and the user is expected to have five rows.
		assertEquals(2, ((Q70ContextoSesionUsuario) sesion).getContadorSesiones());
		assertEquals(new Integer(1), sesion.get("contadorSesionesUsuario"));
		assertEquals(5, filas("select count(*) from Q70SESIONES where ID_SES = 'usuarioA'"));

		Q70ContextoEJIE grupo = km.crearContextoGrupoAplicacion("q70grupousuarioA", "/contextos/q70grupo_GrupoAplicacion.xml");
		assertEquals(new Integer(1), grupo.get("contadorSesionesGrupoAplic"));
		assertTrue(filas("select count(*) from Q70CONTEXTOS where ID_CTX = 'q70grupousuarioA' and TIPO_CTX = 'GRUPOAPLICACIONES'") >= 2);
		// Once the group is in op1's list, doSaveContextosDeSesion saves it as well and sets its
		// lastAccessGrupoAplic timestamp.
		km.getListaContextos(op1).add(grupo);
		km.doSaveContextosDeSesion(op1);
		assertTrue(((Long) sesion.get("lastAccessUsuario")).longValue() > 0);
		assertTrue(((Long) grupo.get("lastAccessGrupoAplic")).longValue() > 0);

		// Al cerrar la última sesión se borra el contexto y sus filas
		km.invalidateContextosDeSesion(op2);
		assertSame(sesion, km.getContextoGlobal("SESIONUSUARIO", "usuarioA"));
		// Closing the last session deletes the user's session rows and the group's context rows.
		km.invalidateContextosDeSesion(op1);
		assertEquals(0, filas("select count(*) from Q70SESIONES where ID_SES = 'usuarioA'"));
		assertEquals(0, filas("select count(*) from Q70CONTEXTOS where ID_CTX = 'q70grupousuarioA'"));
		try {
			km.getContextoGlobal("SESIONUSUARIO", "usuarioA");
			fail("Contexto de sesión no eliminado");
		} catch (Q70ContextoEJIERuntimeException e) {
			// esperada
		}
	}

	@Test
	public void contadorGuardadoEntreNodos() throws Exception {
		// Otro nodo tiene abierta la sesión del usuario: su contador está en la tabla
		borrar("usuarioB");
		// Simulates another node: this opening stores counter 1, then only the in-memory context
		// is removed, so the table still holds that count.
		operacion("usuarioB");
		Q70ContextosEnMemoriaManejador.removeContexto("SESIONUSUARIO", "usuarioB");
		// Este nodo la abre (contador 2) y la cierra: el contador guardado vuelve a 1
		Q70ContextoEJIE op = operacion("usuarioB");
		// The new opening starts from the stored 1 and gives 2; closing it writes 1 back.
		assertEquals(new Integer(2), op.get("contadorSesionesUsuario"));
		km.invalidateContextosDeSesion(op);
		assertEquals(new Integer(1), datoGuardado("usuarioB", "contadorSesionesUsuario"));
	}

	@Test
	public void contextoDeOperacion() throws Exception {
		borrar("usuarioC");
		Q70ContextoEJIE op = operacion("usuarioC");
		op.set("dato", "local");
		assertEquals("local", op.get("dato"));
		// Los atributos que no tiene pasan a los contextos de detrás
		op.set("preferencias", "claro");
		assertEquals("claro", km.getContexto(op, "SESIONUSUARIO").get("preferencias"));
		// "nombre" is found on the ENTIDAD context, reached through the chain.
		assertEquals("Entidad de ejemplo", op.get("nombre"));
		HashMap opciones = new HashMap();
		opciones.put("idioma", "es");
		op.set("opciones", opciones);
		// The three-argument form sets key "tema" inside the map attribute "opciones".
		op.set("opciones", "tema", "claro");
		assertTrue(op.contains("opciones", "tema"));
		assertFalse(op.contains("opciones", "color"));
		op.remove("opciones", "tema");
		assertFalse(op.contains("opciones", "tema"));
		try {
			// An attribute that no context in the chain declares throws IllegalArgumentException.
			op.get("inexistente");
			fail("Atributo inexistente");
		} catch (IllegalArgumentException e) {
			// esperada
		}

		// Lista de contextos
		assertEquals("usuarioC", km.getContexto(op, "SESIONUSUARIO").getIdContexto());
		assertEquals("OP", km.getContextoTipo(op));
		km.removeContexto(op, "ENTIDAD");
		// After removal, getContexto returns null instead of throwing.
		assertNull(km.getContexto(op, "ENTIDAD"));
		BasicDynaClass extra = new BasicDynaClass("extra", null, new DynaProperty[] { new DynaProperty("nota", String.class) });
		// A context added under type EXTRA joins the chain, so op.set("nota") reaches it.
		km.addContexto(op, extra.newInstance(), "EXTRA", "e1");
		op.set("nota", "n");
		assertEquals("n", km.getContexto(op, "EXTRA").get("nota"));
		km.doSaveContextosDeSesion(op);
		// Un valor que no se puede serializar no pisa el atributo guardado
		HashMap noSerializable = new HashMap();
		noSerializable.put("hilo", new Object());
		// The map holds a plain Object, so it cannot be serialized; the save must keep the earlier
		// stored map.
		op.set("opciones", noSerializable);
		km.doSaveContextosDeSesion(op);
		assertEquals(opciones, datoGuardado("usuarioC", "opciones"));
		// Puts the serializable map back in memory so that later saves of the session succeed.
		op.set("opciones", opciones);
		// Los contextos iguales tienen el mismo hash
		assertTrue(new HashSet(Arrays.asList(new Object[] { km.crearContextoOperacion(new BasicDynaClass("op", null,
				new DynaProperty[] { new DynaProperty("dato", String.class) }).newInstance(), "/igual") })).contains(km.crearContextoOperacion(
				new BasicDynaClass("op", null, new DynaProperty[] { new DynaProperty("dato", String.class) }).newInstance(), "/igual")));
		op.set("preferencias", "sin guardar");
		// The refresh reloads the session from the database, dropping the unsaved "sin guardar"
		// and restoring "claro", which was saved earlier in this test.
		km.doRefreshContexto(km.getContexto(op, "SESIONUSUARIO"));
		assertEquals("claro", op.get("preferencias"));
		assertEquals("1.0", km.crearContexto("OTRO", "o1", "contextos/sistemaTecnico.xml").get("version"));

		// Ida y vuelta por serialización, como en la replicación de sesiones
		ByteArrayOutputStream datos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(datos);
		out.writeObject(op);
		out.close();
		Q70ContextoEJIE copia = (Q70ContextoEJIE) new ObjectInputStream(new ByteArrayInputStream(datos.toByteArray())).readObject();
		assertEquals("local", copia.get("dato"));
		assertEquals("/op", copia.getIdContexto());
		assertEquals("usuarioC", km.getContexto(copia, "SESIONUSUARIO").getIdContexto());
		km.invalidateContextosDeSesion(op);
	}

	@Test
	public void seguridadDeLosContextos() throws Exception {
		try {
			// The SISTEMATECNICO context cannot be modified: set throws, and the stored version
			// stays 1.0.
			km.getContextoGlobal("SISTEMATECNICO", "q70").set("version", "2.0");
			fail("Contexto no mantenible modificado");
		} catch (Q70ContextoEJIENoMantenibleException e) {
			assertEquals("1.0", km.getContextoGlobal("SISTEMATECNICO", "q70").get("version"));
		}
		// La información de seguridad ofrece sus claves como atributos
		HttpServletRequest request = mock(HttpServletRequest.class);
		// N38API reads the N38SESION cookie and accepts "ana" only if n38usuarios.properties has
		// an ana.departamento key; the test expects DEP01 as ana's department.
		when(request.getCookies()).thenReturn(new Cookie[] { new Cookie(N38API.COOKIE, "ana") });
		Q70InformacionSeguridadUsuario info = new Q70InformacionSeguridadUsuario();
		info.setTestToolKit(new N38API(request));
		borrar("ana");
		Q70ContextoEJIE op = operacion("ana");
		// The security info is stored on the session context, and its keys are then readable there
		// as attributes such as n38uidsesion.
		op.set("informacionSeguridadUsuario", info);
		assertEquals("ana", km.getContexto(op, "SESIONUSUARIO").get("n38uidsesion"));
		assertEquals("DEP01", km.getContexto(op, "SESIONUSUARIO").get("n38orgunituid"));
		km.invalidateContextosDeSesion(op);
		// Atributo declarado con la interfaz: sus claves siguen siendo propiedades tras serializar la clase
		ByteArrayOutputStream datos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(datos);
		// The property is typed with the security interface, and after deserialization the class
		// must still expose n38uidsesion as a String property.
		out.writeObject(new Q70ContextoEJIEDynaClass(null, null, new DynaProperty[] { new DynaProperty("info", Q70InformacionSeguridadInterface.class) }));
		out.close();
		DynaClass copia = (DynaClass) new ObjectInputStream(new ByteArrayInputStream(datos.toByteArray())).readObject();
		assertEquals(String.class, copia.getDynaProperty("n38uidsesion").getType());
	}

	@Test
	public void limpiezaDeSesiones() throws Exception {
		borrar("usuarioD");
		Q70ContextoEJIE op = operacion("usuarioD");
		HttpSession sesion = mock(HttpSession.class);
		when(sesion.getId()).thenReturn("s1");
		// The mocked HTTP session returns the operation under "contexto"; valueBound then
		// registers the user's session context in getContextosUsuarios.
		when(sesion.getAttribute("contexto")).thenReturn(op);
		Q70HttpSesionEscuchador escuchador = new Q70HttpSesionEscuchador();
		escuchador.valueBound(new HttpSessionBindingEvent(sesion, "contextoEscuchador"));
		assertTrue(km.getContextosUsuarios().contains(km.getContexto(op, "SESIONUSUARIO")));
		// Invalidating all contexts of usuarioD must invalidate the HTTP session; the later
		// valueUnbound is expected to leave no stored rows.
		km.invalidateAllContextoSesionUsuario("usuarioD");
		verify(sesion).invalidate();
		escuchador.valueUnbound(new HttpSessionBindingEvent(sesion, "contextoEscuchador"));
		assertEquals(0, filas("select count(*) from Q70SESIONES where ID_SES = 'usuarioD'"));
	}

	@Test
	public void conexionesPorHilo() throws Exception {
		// A connection obtained through the connector is expected to be recorded in the current
		// thread's resources, which the JMX action lists.
		Connection con = Q70ConectorJDBC.getSingleton().getConnection("java:comp/env/jdbc/q70app");
		boolean vista = false;
		List recursos = (List) Q70GestorArranqueConfiguracion.invocarAccionJMX("getThreadResources", null, null);
		for (int i = 0; i < recursos.size(); i++) {
			Q70DatosDeThread datos = (Q70DatosDeThread) recursos.get(i);
			// The |= keeps vista true once any entry matches this thread and contains the
			// connection.
			vista |= datos.getThread() == Thread.currentThread() && datos.getListaConexiones().contains(con);
		}
		assertTrue(vista);
		// The signature array names the parameter type of the JMX operation; releasing the
		// thread's resources must close its connection.
		Q70GestorArranqueConfiguracion.invocarAccionJMX("removeThreadResources", new Object[] { Thread.currentThread() },
				new String[] { "java.lang.Thread" });
		assertTrue(con.isClosed());
	}

	@Test
	public void purgaDeSesionesAntiguas() throws Exception {
		String select = "select ID_SES, DATOS_SES from Q70SESIONES where ATRIBUTO_SES = 'lastAccessUsuario'";
		String delete = "delete from Q70SESIONES where ID_SES = ?";
		// viejo1 is two hours old (7200000 ms) and reciente1 is current; with a limit of 3600000
		// ms (one hour), only viejo1 is purged.
		sesionAntigua("viejo1", System.currentTimeMillis() - 7200000);
		sesionAntigua("reciente1", System.currentTimeMillis());
		Q70BorradoSesionesDataSource borrado = new Q70BorradoSesionesDataSource();
		borrado.setDbDataSource("java:comp/env/jdbc/q70app");
		borrado.setSelectSentence(select);
		borrado.setDeleteSentence(delete);
		// Name the columns that hold the serialized time and the session key, which the delete
		// statement receives as its parameter.
		borrado.setDatosSQL("DATOS_SES");
		borrado.setClaveSQL("ID_SES");
		borrado.setDeleteDate(3600000);
		borrado.borrarSesiones();
		assertEquals(0, filas("select count(*) from Q70SESIONES where ID_SES = 'viejo1'"));
		assertEquals(1, filas("select count(*) from Q70SESIONES where ID_SES = 'reciente1'"));

		// El programa de línea de órdenes, con la base de datos de la aplicación
		sesionAntigua("viejo2", System.currentTimeMillis() - 7200000);
		// The arguments are driver, URL, select, delete, data column, key column, age limit in ms,
		// user and password; AUTO_SERVER=TRUE lets this separate connection open the H2 file that
		// the application already holds.
		Q70EjecutaBorradoSesionesBD.main(new String[] { "org.h2.Driver", "jdbc:h2:file:./target/q70app;AUTO_SERVER=TRUE", select, delete,
				"DATOS_SES", "ID_SES", "3600000", "sa", "" });
		assertEquals(0, filas("select count(*) from Q70SESIONES where ID_SES = 'viejo2'"));
		assertEquals(1, filas("select count(*) from Q70SESIONES where ID_SES = 'reciente1'"));
		// With an age limit of 0 ms, even reciente1 counts as expired and is deleted.
		Q70EjecutaBorradoSesionesBD.main(new String[] { "org.h2.Driver", "jdbc:h2:file:./target/q70app;AUTO_SERVER=TRUE", select, delete,
				"DATOS_SES", "ID_SES", "0", "sa", "" });
		assertEquals(0, filas("select count(*) from Q70SESIONES where ID_SES = 'reciente1'"));
	}
}
