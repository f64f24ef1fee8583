/*
 * Drives the test web application like a browser, checking two things: the JavaScript that the
 * linked-list and remote-validation tags write into listas.do, and the script fragments that the
 * listasEnlazadas and validadorRemoto servlets send back. Before each test the application is
 * started and a fresh navigator is set to the "eu" language, so the error prefixes checked later
 * are in that language. respuesta builds each servlet URL with a fixed form name, table and
 * numeric flag, and trims the body so comparisons ignore surrounding whitespace.
 */
package es.solmevo.frmk.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.solmevo.frmk.Q70AplicacionWeb;

import org.junit.Before;
import org.junit.Test;

/**
 * Listas enlazadas y validación remota: el código que generan las etiquetas
 * y la respuesta de sus servlets.
 */
public class Q70AyudasNavegadorTest {

	/**
	 * A new instance is created before every test, so the tests share no navigator state.
	 */
	private Q70AplicacionWeb navegador;

	@Before
	public void arrancar() throws Exception {
		Q70AplicacionWeb.arrancar();
		navegador = new Q70AplicacionWeb();
		navegador.idioma = "eu";
	}

	private String respuesta(String servlet, String parametros) throws Exception {
		// parametros is appended after the fixed pairs, so repeating a name such as table puts two
		// values for it into the query string.
		return navegador.get("/" + servlet + "?formName=listasForm&predicateColumnNumeric=false&table=Provincias&" + parametros).trim();
	}

	@Test
	public void listasEnlazadas() throws Exception {
		String pagina = navegador.get("/listas.do");
		assertTrue(pagina, pagina.indexOf("src=\"/q70/scripts/FrmkScripts.js\"") > 0);
		// The first bridge on the page is numbered 0; the validation test expects the next one on
		// the same page to be frmkBridge1.
		assertTrue(pagina, pagina.indexOf("var frmkBridge0 = new FrmkBridge(\"frmkBridge0\");") > 0);
		assertTrue(pagina, pagina.indexOf("function cambiarPais(){") > 0);
		// The generated function sends the selected option of the source list URL-encoded as
		// sourceTagValue.
		assertTrue(pagina, pagina.indexOf("/q70/listasEnlazadas?formName=listasForm&sourceTag=pais&sourceTagValue=\"+encodeURIComponent(document.listasForm.pais.options[") > 0);
		assertTrue(pagina, pagina.indexOf("frmkBridge0.doSubmit(u);") > 0);

		String lista = "sourceTag=pais&targetTag=provincia&labelColumn=descripcion&valueColumn=codigo&predicateColumn=pais&sourceTagValue=";
		// Each row is sent as code~label, and rows are joined by a vertical bar; the FR value
		// matches a single row here.
		assertEquals("<script language='JavaScript'>parent.frmkFillList(\"provincia\",\"64~Pirinio Atlantikoak\");</script>",
				respuesta("listasEnlazadas", lista + "FR"));
		// El predicado extra solo se acepta si una etiqueta lo ha dado a una página de la sesión
		String criterio = navegador.get("/criterio.jsp");
		// The criterio page must be fetched first because the servlet accepts an extra predicate
		// only after a tag has given it to the session.
		assertTrue(criterio, criterio.indexOf("&retFunc=mostrar()&") > 0);
		// With retFunc the servlet calls that parent function with the source value and the rows;
		// the URL-encoded predicate CODIGO<'30' keeps only codes 01 and 20.
		assertEquals("<script language='JavaScript'>parent.mostrar(\"ES\",\"01~Araba|20~Gipuzkoa\");</script>",
				respuesta("listasEnlazadas", lista + "ES&retFunc=mostrar()&extraPredicate=CODIGO%3C%2730%27"));
		// Sin columna de criterio: todas las filas
		assertEquals(4, respuesta("listasEnlazadas", "targetTag=provincia&labelColumn=descripcion&valueColumn=codigo&sourceTagValue=ES").split("\\|").length);
	}

	@Test
	public void validacionRemota() throws Exception {
		String pagina = navegador.get("/listas.do");
		assertTrue(pagina, pagina.indexOf("var frmkBridge1 = new FrmkBridge(\"frmkBridge1\");") > 0);
		assertTrue(pagina, pagina.indexOf("function validarProvincia(){") > 0);
		assertTrue(pagina, pagina.indexOf("&subjectColumn=descripcion&predicateColumn=codigo") > 0);

		String campos = "sourceTag=codigoProvincia&targetTag=descripcionProvincia&subjectColumn=descripcion&predicateColumn=codigo&sourceTagValue=";
		// A known code fills the target field of the form with the matching description.
		assertEquals("<script language='JavaScript'>parent.document.listasForm.descripcionProvincia.value='Gipuzkoa';</script>",
				respuesta("validadorRemoto", campos + "20"));
		// An unknown code clears both the target field and the source field.
		assertEquals("<script language='JavaScript'>parent.document.listasForm.descripcionProvincia.value='';"
				+ "parent.document.listasForm.codigoProvincia.value='';</script>", respuesta("validadorRemoto", campos + "99"));
		// With retFunc the servlet calls that function with the code and the description instead
		// of setting fields, and targetTagValue does not change the result.
		assertEquals("<script language='JavaScript'>parent.volver('20','Gipuzkoa');</script>",
				respuesta("validadorRemoto", campos + "20&targetTagValue=x&retFunc=volver()"));
		// Lo escrito en el campo vuelve dentro de un literal javascript
		assertEquals("<script language='JavaScript'>parent.volver('2\\'0','');</script>",
				respuesta("validadorRemoto", campos + "2%270&retFunc=volver()"));
		// Without targetTag only the source field is cleared.
		assertEquals("<script language='JavaScript'>parent.document.listasForm.codigoProvincia.value='';</script>",
				respuesta("validadorRemoto", "sourceTag=codigoProvincia&subjectColumn=descripcion&predicateColumn=codigo&sourceTagValue=99"));
	}

	@Test
	public void erroresDeLosServlets() throws Exception {
		String sinTabla = respuesta("listasEnlazadas", "table=Ninguna&targetTag=provincia&labelColumn=d&valueColumn=c");
		assertTrue(sinTabla, sinTabla.indexOf("Errorea LISTAS_ENLAZADAS") > 0);
		// The URL is written by hand because respuesta always adds predicateColumnNumeric, and the
		// error expected here comes from leaving that parameter out.
		String sinParametro = navegador.get("/validadorRemoto?formName=listasForm&table=Provincias&sourceTag=codigoProvincia&subjectColumn=descripcion&predicateColumn=codigo&sourceTagValue=20");
		assertTrue(sinParametro, sinParametro.indexOf("Errorea VALIDADOR_REMOTO") > 0);
		// Un predicado extra que ninguna etiqueta ha dado a la sesión no llega a la consulta
		String sinEtiqueta = respuesta("listasEnlazadas", "targetTag=provincia&labelColumn=descripcion&valueColumn=codigo&extraPredicate=CODIGO%3C%2730%27");
		assertTrue(sinEtiqueta, sinEtiqueta.indexOf("Errorea LISTAS_ENLAZADAS") > 0);
	}
}
