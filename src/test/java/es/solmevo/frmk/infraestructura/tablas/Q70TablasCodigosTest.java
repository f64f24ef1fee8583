/*
 * Tests the code table manager singleton. selectRecordsFromTable takes a table name or alias, a
 * SQL condition, a language and a list of columns, and returns DynaBeans. The tests cover tables
 * with one column per language and with a language column, tables kept in memory and one read from
 * the data source, the JMX list of loaded tables, reload, the error for an unknown table, and the
 * table tag rendered in a JSP in two languages.
 */
package es.solmevo.frmk.infraestructura.tablas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.solmevo.frmk.Q70AplicacionWeb;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.commons.beanutils.DynaBean;
import org.junit.Before;
import org.junit.Test;

/**
 * Tablas de códigos: multilenguaje horizontal y vertical, en memoria y en el
 * origen de datos, y su etiqueta en una JSP.
 */
public class Q70TablasCodigosTest {

	private Q70GestorTablasCodigos gestor;

	@Before
	public void arrancar() throws Exception {
		Q70AplicacionWeb.arrancar();
		gestor = Q70GestorTablasCodigos.getSingleton();
	}

	/**
	 * Passes the column names as a Vector and collects one column from every returned bean,
	 * keeping the order of the rows.
	 */
	private List filas(String tabla, String condicion, String idioma, String[] columnas, String columna) throws Exception {
		List valores = new ArrayList();
		List filas = gestor.selectRecordsFromTable(tabla, condicion, idioma, new Vector(Arrays.asList(columnas)));
		for (int i = 0; i < filas.size(); i++) {
			valores.add(((DynaBean) filas.get(i)).get(columna));
		}
		return valores;
	}

	@Test
	public void consultasPorIdioma() throws Exception {
		// Horizontal (una columna por idioma), por su alias y en memoria
		assertEquals(Arrays.asList(new String[] { "Araba", "Gipuzkoa", "Bizkaia" }),
				filas("Provincias", "PAIS = 'ES' ORDER BY CODIGO", "eu", new String[] { "descripcion", "codigo" }, "descripcion"));
		assertEquals(Arrays.asList(new String[] { "Guipúzcoa" }),
				filas("q70t_provincia", "CODIGO = '20'", "es", new String[] { "descripcion" }, "descripcion"));
		// Vertical (una columna de idioma), sin condición
		assertEquals(Arrays.asList(new String[] { "Espainia", "Frantzia" }),
				filas("Paises", "", "eu", new String[] { "codigo", "descripcion" }, "descripcion"));
		// Fuera de memoria, del origen de datos
		assertEquals(Arrays.asList(new String[] { "Euro" }), filas("Monedas", "CODIGO = 'EUR'", null, new String[] { "nombre" }, "nombre"));

		List cargadas = (List) Q70GestorArranqueConfiguracion.invocarAccionJMX("getLoadedTables", null, null);
		// The JMX result is searched through its toString, so a table name only needs to appear
		// somewhere in the list.
		assertTrue(cargadas.toString(), cargadas.toString().indexOf("q70t_pais") >= 0 && cargadas.toString().indexOf("q70t_provincia") >= 0);
		// The currency table is served from the data source and is never held in memory.
		assertFalse(cargadas.toString().indexOf("q70t_moneda") >= 0);
		assertTrue(gestor.tableExist("Paises") && !gestor.tableExist("Ninguna"));
		assertEquals("multilenguajeVertical", gestor.getInfoTable("q70t_pais").get("multilanguage"));

		// After reload the table is no longer listed as loaded, yet a query through its alias
		// still returns one row for code 64.
		gestor.reload("q70t_provincia");
		assertFalse(gestor.getLoadedTables().toString().indexOf("q70t_provincia") >= 0);
		assertEquals(1, filas("Provincias", "CODIGO = '64'", "es", new String[] { "descripcion" }, "descripcion").size());
		try {
			gestor.selectRecordsFromTable("Ninguna", null, "es", new Vector());
			fail("Tabla inexistente");
		} catch (Q70GestorTablasException e) {
			// The message is the catalog error key rather than a readable text.
			assertEquals("error_catalogo", e.getMessage());
		}
	}

	@Test
	public void etiquetaEnUnaJsp() throws Exception {
		Q70AplicacionWeb navegador = new Q70AplicacionWeb();
		// The language set on the simulated browser chooses which text the tag renders for the
		// same code, 48.
		navegador.idioma = "eu";
		String pagina = navegador.get("/tablas.do");
		assertTrue(pagina, pagina.indexOf("<option value=\"48\">Bizkaia</option>") > 0);
		navegador = new Q70AplicacionWeb();
		navegador.idioma = "es";
		pagina = navegador.get("/tablas.do");
		assertTrue(pagina, pagina.indexOf("<option value=\"48\">Vizcaya</option>") > 0);
	}
}
