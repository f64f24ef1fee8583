package es.solmevo.frmk.control.apilamiento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.solmevo.frmk.Q70AplicacionWeb;

import org.junit.Before;
import org.junit.Test;

/**
 * Apilamiento de operaciones: suboperación local, llamada remota (que en H2
 * se detiene al guardar el diálogo) y salida a otra dirección.
 */
public class Q70ApilamientoTest {

	private Q70AplicacionWeb ana;

	@Before
	public void arrancar() throws Exception {
		Q70AplicacionWeb.arrancar();
		ana = new Q70AplicacionWeb();
		ana.idioma = "es";
		ana.cookie("N38SESION", "ana");
		ana.get("/alta/inicio.do");
		ana.post("/alta/datos.do", "nombre=ana&apellido=lopez");
	}

	private static String dato(String pagina, String id) {
		int i = pagina.indexOf("<p id=\"" + id + "\">");
		return i < 0 ? null : pagina.substring(pagina.indexOf('>', i) + 1, pagina.indexOf("</p>", i));
	}

	@Test
	public void suboperacionLocal() throws Exception {
		String sub = ana.get("/alta/llamar.do");
		assertEquals(sub, "ana", dato(sub, "nombre"));
		String vuelta = ana.post("/buscar/fin.do", "saludo=Hola+desde+buscar");
		assertTrue(vuelta, vuelta.indexOf("Alta terminada") > 0);
		assertEquals("Hola desde buscar", dato(vuelta, "saludo"));
		// Sin diálogo apilado la suboperación termina en su propia página
		assertTrue(ana.post("/buscar/fin.do", "saludo=x").indexOf("<h1>Buscar</h1>") > 0);
	}

	@Test
	public void suboperacionRemota() throws Exception {
		// Un hash desconocido a la vuelta no cambia nada
		assertTrue(ana.get("/alta/vueltaRemota.do?HASH=desconocido").indexOf("Alta terminada") > 0);
		// La llamada guarda el diálogo con empty_blob() de Oracle, que H2 no tiene
		String error = ana.get("/alta/llamarRemota.do");
		assertTrue(error, error.indexOf("GESTOR_APILAMIENTO") > 0);
	}

	@Test
	public void salidaConLosCampos() throws Exception {
		ana.post("/alta/salir.do", "nombre=ana&apellido=lopez");
		assertEquals(302, ana.estado);
		assertTrue(ana.destino, ana.destino.startsWith("http://127.0.0.1:8080/q70/inicio.do?"));
		assertTrue(ana.destino, ana.destino.indexOf("nombre=ana") > 0 && ana.destino.indexOf("apellido=lopez") > 0);
	}
}
