/*
 * Runs the sample "alta" presentation operation over HTTP through Q70AplicacionWeb. Before each
 * test the application is started and a navigator is created with Spanish language and a session
 * cookie naming the user. The steps run inicio, datos, confirmar, and the tests check the logon
 * redirect, per-user authorisation, steps sent out of order, form validation, double submission,
 * error and button steps, and a change of language. dato reads the text of a paragraph by id from
 * the returned page, and veces counts matches in the shared logs, which grow across runs.
 */
package es.solmevo.frmk.presentacion.operacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.solmevo.frmk.Q70AplicacionWeb;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/**
 * La operación de presentación "alta" de la aplicación de ejemplo: contexto,
 * logon y autorización, workflow, doble click, validación, pasos e idioma.
 */
public class Q70OperacionAltaTest {

	private Q70AplicacionWeb ana;

	@Before
	public void arrancar() throws Exception {
		Q70AplicacionWeb.arrancar();
		ana = usuario("ana");
	}

	/**
	 * With a null name no cookie is set, and the navigator acts as an anonymous user.
	 */
	private static Q70AplicacionWeb usuario(String nombre) throws Exception {
		Q70AplicacionWeb navegador = new Q70AplicacionWeb();
		navegador.idioma = "es";
		if (nombre != null) {
			navegador.cookie("N38SESION", nombre);
		}
		return navegador;
	}

	private static String dato(String pagina, String id) {
		int i = pagina.indexOf("<p id=\"" + id + "\">");
		// The text runs from the first '>' after the opening tag to the next closing p tag; for <p
		// id="saludo">x</p> it returns "x", and it returns null when the id is absent.
		return i < 0 ? null : pagina.substring(pagina.indexOf('>', i) + 1, pagina.indexOf("</p>", i));
	}

	private static int veces(String texto, String buscado) {
		int n = 0;
		// Searching again from i + 1 counts overlapping matches: "aa" in "aaa" counts twice.
		for (int i = texto.indexOf(buscado); i >= 0; i = texto.indexOf(buscado, i + 1)) {
			n++;
		}
		return n;
	}

	@Test
	public void pasosDeLaOperacion() throws Exception {
		assertTrue(ana.get("/alta/inicio.do").indexOf("Alta: datos") > 0);
		String confirmar = ana.post("/alta/datos.do", "nombre=ana&apellido=lopez");
		assertEquals(confirmar, "ana lopez", dato(confirmar, "saludo"));
		assertEquals("ANA", dato(confirmar, "normalizado"));
		String fin = ana.post("/alta/confirmar.do", "siguiente=fin");
		assertEquals(fin, "ana lopez", dato(fin, "saludo"));
		// Un paso con erase borra el atributo del contexto
		ana.get("/alta/inicio.do");
		// The ternary turns null into "null" and any text into "", so this passes only when the
		// saludo paragraph is absent.
		assertEquals("null", dato(ana.post("/alta/fallo.do", "nombre=x"), "saludo") == null ? "null" : "");
	}

	@Test
	public void logonYAutorizacion() throws Exception {
		Q70AplicacionWeb anonimo = usuario(null);
		anonimo.get("/alta/inicio.do");
		// The anonymous request is redirected to the logon page, with the original URL passed in
		// N38API.
		assertEquals(302, anonimo.estado);
		assertTrue(anonimo.destino, anonimo.destino.matches(".*/q70/logon\\.jsp\\?N38API=http://127\\.0\\.0\\.1:\\d+/q70/alta/inicio\\.do"));
		// La página de logon sustituta deja la sesión XLNets y vuelve
		String vuelta = anonimo.destino.substring(anonimo.destino.indexOf("N38API=") + 7);
		// The return URL is encoded again so it survives as a single query parameter, and the test
		// logon page redirects back to it.
		anonimo.get("/logon.jsp?usuario=ana&N38API=" + java.net.URLEncoder.encode(vuelta, "UTF-8"));
		assertEquals(vuelta, anonimo.destino);
		assertTrue(anonimo.get("/alta/inicio.do").indexOf("Alta: datos") > 0);
		String eva = usuario("pedro").get("/alta/inicio.do");
		assertTrue(eva, eva.indexOf("No tiene autorizaci") > 0);
		assertTrue(usuario("luis").get("/alta/inicio.do").indexOf("Alta: datos") > 0);
	}

	@Test
	public void pasoFueraDeOrden() throws Exception {
		ana.get("/alta/inicio.do");
		// Posting confirmar straight after inicio skips the datos step.
		String pagina = ana.post("/alta/confirmar.do", "siguiente=fin");
		assertTrue(pagina, pagina.indexOf("Paso fuera de orden: la operacion vuelve a empezar") > 0);
		// Tras la ruptura la operación vuelve a empezar y sigue en orden
		ana.get("/alta/inicio.do");
		assertEquals("ana lopez", dato(ana.post("/alta/datos.do", "nombre=ana&apellido=lopez"), "saludo"));
	}

	@Test
	public void validacionDelFormulario() throws Exception {
		ana.get("/alta/inicio.do");
		String pagina = ana.post("/alta/datos.do", "nombre=ana1&apellido=");
		assertTrue(pagina, pagina.indexOf("El nombre no es valido") > 0);
		assertTrue(pagina, pagina.indexOf("El apellido es obligatorio") > 0);
		// Validation failures must also be recorded in the trace log.
		String traza = new String(Files.readAllBytes(new File("target/logs/traza.log").toPath()), "UTF-8");
		assertTrue(traza.indexOf("VALIDACIONES_GEN") > 0);
	}

	@Test
	public void dobleClick() throws Exception {
		ana.get("/alta/inicio.do");
		final String log = "target/logs/transacciones.log";
		// A baseline count is taken because the log keeps entries from earlier tests.
		int antes = veces(new String(Files.readAllBytes(new File(log).toPath()), "UTF-8"), "esperar");
		final String[] primera = new String[1];
		Thread hilo = new Thread() {
			public void run() {
				try {
					primera[0] = ana.post("/alta/lento.do", "nombre=3000");
				} catch (Exception e) {
					primera[0] = e.toString();
				}
			}
		};
		hilo.start();
		// This gives the first post time to reach the server before the second is sent from the
		// same session.
		Thread.sleep(1200);
		// This is the same navigator, so the second post carries the same session cookie.
		Q70AplicacionWeb otra = ana;
		String segunda = otra.post("/alta/lento.do", "nombre=3000");
		// Joining before the checks makes sure primera[0] has been set.
		hilo.join();
		// La operación se ejecuta una vez y la última petición recibe su respuesta
		assertEquals("[" + primera[0] + "][" + segunda + "]", "esperado 3000", dato(segunda, "saludo"));
		// Exactly two new entries are expected from the two overlapping posts.
		assertEquals(antes + 2, veces(new String(Files.readAllBytes(new File(log).toPath()), "UTF-8"), "esperar"));
	}

	@Test
	public void pasosEIdioma() throws Exception {
		ana.get("/alta/inicio.do");
		String error = ana.post("/alta/fallo.do", "nombre=x");
		assertTrue(error, error.indexOf("La operacion de negocio ha fallado") > 0);
		assertTrue(ana.post("/alta/boton.do", "accion=Aceptar").indexOf("Alta terminada") > 0);
		assertTrue(ana.post("/alta/boton.do", "accion=Cancelar").indexOf("Alta: datos") > 0);
		// El idioma compartido del contexto pasa a ser el de Struts
		ana.post("/alta/datos.do", "nombre=ana&apellido=lopez&idioma=eu");
		// After the language change, the button action is matched by its label in that language.
		assertTrue(ana.post("/alta/boton.do", "accion=Onartu").indexOf("Alta terminada") > 0);
	}
}
