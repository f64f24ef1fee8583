/*
 * Tests the business layer of the started test application. It covers internal operations run
 * against an operation context built from a DynaBean, the dynamic service proxy and the reflection
 * invoker, the named mappings of Q70GestorMapeador, and a test servlet. Transaction handling is
 * checked in two ways: the JTA UserTransaction found in JNDI must report no transaction after each
 * call, and the shared transaction log file must name the operation. datos, contexto and ejecutar
 * are chained helpers, so each test starts from a new bean with only nombre and apellido set.
 */
package es.solmevo.frmk.negocio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.solmevo.frmk.Q70AplicacionWeb;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70GestorMapeador;
import es.solmevo.frmk.negocio.adaptadorinvocacion.Q70InvocadorMetodos;
import es.solmevo.frmk.negocio.adaptadorinvocacion.dynamic.Q70ServiceFactory;
import es.solmevo.frmk.negocio.operacioninterna.Q70FactoriaOperacionesInternas;
import es.solmevo.frmk.negocio.operacioninterna.Q70OperacionInterna;
import es.solmevo.frmk.negocio.operacioninterna.Q70OperacionInternaError;
import es.solmevo.frmk.negocio.operacioninterna.Q70OperacionInternaErrors;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70SesionDatos;

import java.io.File;
import java.nio.file.Files;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.junit.Before;
import org.junit.Test;

import q70app.negocio.Q70OperacionesNegocio;
import q70app.negocio.Q70Persona;

/**
 * Operaciones internas, adaptador de invocación, proxy de servicios, mapeador
 * y servlet de prueba.
 */
public class Q70NegocioTest {

	@Before
	public void arrancar() throws Exception {
		Q70AplicacionWeb.arrancar();
	}

	/**
	 * These become String properties; datos adds a persona property of type Q70Persona as the last
	 * entry.
	 */
	private static final String[] PROPIEDADES = { "nombre", "apellido", "saludo", "nombreNormalizado", "apellidoNormalizado" };

	private static DynaBean datos(String nombre, String apellido) throws Exception {
		// The extra slot holds the persona property.
		DynaProperty[] propiedades = new DynaProperty[PROPIEDADES.length + 1];
		for (int i = 0; i < PROPIEDADES.length; i++) {
			propiedades[i] = new DynaProperty(PROPIEDADES[i], String.class);
		}
		propiedades[PROPIEDADES.length] = new DynaProperty("persona", Q70Persona.class);
		// A null implementation class makes BasicDynaClass create BasicDynaBean instances, which
		// the cast in mapasDelMapeador relies on.
		DynaBean datos = new BasicDynaClass("datos", null, propiedades).newInstance();
		datos.set("nombre", nombre);
		datos.set("apellido", apellido);
		return datos;
	}

	private static Q70ContextoEJIE contexto(String nombre, String apellido) throws Exception {
		return Q70SesionDatos.getSingleton().crearContextoOperacion(datos(nombre, apellido), "/negocio");
	}

	private static Q70OperacionInternaErrors ejecutar(String oi, Q70ContextoEJIE contexto) throws Exception {
		// An empty error collection from processOI means the operation succeeded.
		return Q70FactoriaOperacionesInternas.getSingleton().getOperacionInterna(oi).processOI(contexto);
	}

	private static int transaccion() throws Exception {
		// STATUS_NO_TRANSACTION here shows the operation left no transaction open on this thread.
		return ((UserTransaction) new InitialContext().lookup("java:comp/UserTransaction")).getStatus();
	}

	private static String logTransacciones() throws Exception {
		// The file builds up across tests and runs, so callers only check that an operation name
		// appears somewhere in it.
		return new String(Files.readAllBytes(new File("target/logs/transacciones.log").toPath()), "UTF-8");
	}

	@Test
	public void operacionInterna() throws Exception {
		Q70ContextoEJIE contexto = contexto("ana", "lopez");
		// saludar writes "Hola " followed by the name into saludo, and unir later overwrites it
		// with name and surname joined by a space.
		assertTrue(ejecutar("saludar", contexto).isEmpty());
		assertEquals("Hola ana", contexto.get("saludo"));
		assertTrue(ejecutar("unir", contexto).isEmpty());
		assertEquals("ana lopez", contexto.get("saludo"));
		assertTrue(logTransacciones().indexOf("unir") > 0);
		assertEquals(Status.STATUS_NO_TRANSACTION, transaccion());
	}

	@Test
	public void busquedaEnOtroContexto() throws Exception {
		Q70ContextoEJIE contexto = contexto("luis", "gil");
		// The remote variant must give the same result as unir in the same context.
		assertTrue(ejecutar("unirRemoto", contexto).isEmpty());
		assertEquals("luis gil", contexto.get("saludo"));
	}

	@Test
	public void erroresDeLaOperacion() throws Exception {
		Q70ContextoEJIE contexto = contexto("ana", "lopez");
		// A failing operation reports its error under OI_ERROR_KEY instead of throwing, and the
		// status check after it shows the transaction was closed.
		Q70OperacionInternaErrors errores = ejecutar("fallar", contexto);
		assertEquals(1, errores.size(Q70OperacionInterna.OI_ERROR_KEY));
		assertEquals("error.fallar", ((Q70OperacionInternaError) errores.get(Q70OperacionInterna.OI_ERROR_KEY).next()).getKey());
		assertEquals(Status.STATUS_NO_TRANSACTION, transaccion());
		// The same context can still be used after a failed operation.
		assertTrue(ejecutar("saludar", contexto).isEmpty());
		assertEquals(1, ejecutar("sinHome", contexto).size(Q70OperacionInterna.OI_ERROR_KEY));
		// A context with null values yields exactly one error in total, counted over all keys.
		assertEquals(1, ejecutar("saludar", Q70SesionDatos.getSingleton().crearContextoOperacion(datos(null, null), "/n")).size());
	}

	@Test
	public void proxyDeServicio() throws Exception {
		Q70OperacionesNegocio servicio = (Q70OperacionesNegocio) Q70ServiceFactory.getService("java:comp/env/ejb/Operaciones", true);
		assertEquals("Hola eva", servicio.saludar("eva"));
		assertEquals("eva paz", servicio.unir("eva", "paz"));
		try {
			// The exception thrown by the business method reaches the caller through the proxy as
			// the same type, with its message intact.
			servicio.fallar("no");
			fail("La operación no falla");
		} catch (IllegalStateException e) {
			assertEquals("no", e.getMessage());
			assertEquals(Status.STATUS_NO_TRANSACTION, transaccion());
		}
		assertEquals("Hola eva", servicio.saludar("eva"));
		assertTrue(logTransacciones().indexOf("fallar") > 0);
		try {
			// An unknown JNDI name raises NamingException instead of returning null.
			Q70ServiceFactory.getService("java:comp/env/ejb/NoExiste", true);
			fail("Servicio inexistente");
		} catch (NamingException e) {
			// esperada
		}
		assertEquals("Hola x", Q70InvocadorMetodos.invoke(servicio, "saludar", new Object[] { "x" }));
		assertEquals("x y", Q70InvocadorMetodos.invokeB(new q70app.negocio.Q70Operaciones(), "unir", new Object[] { "x", "y" }));
		// Calling unir with one argument instead of two makes invokeB return null rather than
		// throw.
		assertNull(Q70InvocadorMetodos.invokeB(new q70app.negocio.Q70Operaciones(), "unir", new Object[] { "x" }));
	}

	@Test
	public void mapasDelMapeador() throws Exception {
		Q70GestorMapeador mapeador = Q70GestorMapeador.getSingleton();
		// The padded name and the hyphenated surname make the conversions of normalizarNombre
		// visible, turning them into "ANA" and "lo p".
		Q70ContextoEJIE contexto = contexto(" ana ", "lo-pez");
		// Transferencias simples con conversiones en origen y destino
		mapeador.mapObjects("normalizarNombre", contexto, contexto);
		assertEquals("ANA", contexto.get("nombreNormalizado"));
		assertEquals("lo p", contexto.get("apellidoNormalizado"));
		// Sin nombre: las conversiones lo dejan nulo y siguen con el resto
		Q70ContextoEJIE sinNombre = contexto(null, "lo-pez");
		mapeador.mapObjects("normalizarNombre", sinNombre, sinNombre);
		assertNull(sinNombre.get("nombreNormalizado"));
		assertEquals("lo p", sinNombre.get("apellidoNormalizado"));
		// Propiedades a un bean nuevo y de un bean a propiedades
		mapeador.mapObjects("propiedadesAPersona", contexto, contexto);
		Q70Persona persona = (Q70Persona) contexto.get("persona");
		// The bean receives the raw context values, not the normalised ones.
		assertEquals(" ana ", persona.getNombre());
		assertEquals("lo-pez", persona.getApellido());
		// The context returns the bean object itself, so this change is seen by the reverse
		// mapping that follows.
		persona.setApellido("Ruiz");
		mapeador.mapObjects("personaAPropiedades", contexto, contexto);
		assertEquals("Ruiz", contexto.get("apellidoNormalizado"));
		// Un objeto entero a una propiedad
		mapeador.mapObjects("resultadoASaludo", "Hola", contexto);
		assertEquals("Hola", contexto.get("saludo"));
		// Todas las propiedades con el mismo nombre
		DynaBean copia = datos(null, null);
		// A fresh bean receives every property that has the same name in the context.
		mapeador.mapObjects("todas", contexto, copia);
		assertEquals("Ruiz", copia.get("apellidoNormalizado"));
		assertEquals(" ana ", ((BasicDynaBean) copia).get("nombre"));
	}

	@Test
	public void servletDePrueba() throws Exception {
		Q70AplicacionWeb navegador = new Q70AplicacionWeb();
		// The servlet must answer 200 and leave a log entry containing "estado".
		navegador.get("/testOI");
		assertEquals(200, navegador.estado);
		assertTrue(logTransacciones().indexOf("estado") > 0);
	}
}
