package es.solmevo.frmk.control.apilamiento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.solmevo.frmk.Q70AplicacionWeb;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;

/**
 * Apilamiento de operaciones: suboperación local, llamada remota (los dos
 * nodos en el mismo servidor, cada uno con su cliente) y salida a otra dirección.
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

	/**
	 * Text of the first <p id="..."> element, or null when there is none. For example, dato("<p
	 * id=\"nombre\">ana</p>", "nombre") gives "ana".
	 */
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
		// La llamada guarda el diálogo en Q7003S00 (sustituto de Oracle) y lleva su hash al otro nodo
		ana.get("/alta/llamarRemota.do");
		// 6 is the length of "?HASH=", so hash is everything after it.
		String hash = ana.destino.substring(ana.destino.indexOf("?HASH=") + 6);
		assertEquals("http://localhost:8081/q70/buscar/inicio.do?HASH=" + hash, ana.destino);
		// El otro nodo, con su propia sesión, recibe el contexto del padre y vuelve con su resultado
		Q70AplicacionWeb nodo2 = new Q70AplicacionWeb();
		String sub = nodo2.get("/buscar/inicio.do?HASH=" + hash);
		assertEquals(sub, "ana", dato(sub, "nombre"));
		nodo2.post("/buscar/fin.do", "saludo=Hola+desde+el+nodo+2");
		assertEquals("http://127.0.0.1:8080/q70/alta/vueltaRemota.do?HASH=" + hash, nodo2.destino);
		String vuelta = ana.get("/alta/vueltaRemota.do?HASH=" + hash);
		assertEquals(vuelta, "Hola desde el nodo 2", dato(vuelta, "saludo"));
		// Al final la fila ya no está
		Connection con = ((DataSource) new InitialContext().lookup("java:comp/env/jdbc/q70app")).getConnection();
		// The row's absence shows the stored dialog is removed once the return has been handled.
		ResultSet filas = con.createStatement().executeQuery("select count(*) from Q7003S00 where HASH='" + hash + "'");
		filas.next();
		assertEquals(0, filas.getInt(1));
		con.close();
	}

	@Test
	public void salidaConLosCampos() throws Exception {
		ana.post("/alta/salir.do", "nombre=ana&apellido=lopez");
		assertEquals(302, ana.estado);
		assertTrue(ana.destino, ana.destino.startsWith("http://localhost:8081/q70/inicio.do?"));
		assertTrue(ana.destino, ana.destino.indexOf("nombre=ana") > 0 && ana.destino.indexOf("apellido=lopez") > 0);
		// Los valores van codificados en la dirección
		ana.post("/alta/salir.do", "nombre=ana+maria&apellido=lopez+%26+co");
		assertTrue(ana.destino, ana.destino.indexOf("nombre=ana+maria") > 0 && ana.destino.indexOf("apellido=lopez+%26+co") > 0);
	}
}
