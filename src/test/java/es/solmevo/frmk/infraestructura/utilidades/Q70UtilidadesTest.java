/*
 * Exercises the framework's static helpers for XML, string handling and property files by calling
 * them directly and comparing the results with literal values. The XML test parses one small
 * document and reuses it for XPath lookups, an in-place node update, an XSL transform and an
 * entity round trip, so later checks see the change made by putNodeValue. The properties test
 * starts the test application first and then loads message bundles by locale, class-path property
 * files and explicit files under two config folders.
 */
package es.solmevo.frmk.infraestructura.utilidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.solmevo.frmk.Q70AplicacionWeb;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.general.Q70UtilidadesGenerales;
import es.solmevo.frmk.infraestructura.utilidades.properties.Q70AdaptadorProperties;
import es.solmevo.frmk.infraestructura.utilidades.properties.Q70PropertyLoader;
import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;

import java.io.File;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Utilidades que el framework ofrece a las aplicaciones: XML, textos y
 * ficheros de propiedades.
 */
public class Q70UtilidadesTest {

	@Test
	public void xml() throws Exception {
		Document doc = Q70UtilidadesXML.stringToDocument("<a><b id=\"1\">uno</b><b id=\"2\">dos</b></a>");
		// XPath positions are 1-based, so b[2] is the second b element and its id attribute is
		// "2".
		assertEquals("2", Q70UtilidadesXML.searchDomString(doc, "/a/b[2]/@id"));
		assertEquals(Arrays.asList(new String[] { "uno", "dos" }), Q70UtilidadesXML.searchDomVector(doc, "/a/b"));
		// A path that matches no node is expected to give an empty string rather than null.
		assertEquals("", Q70UtilidadesXML.searchDomString(doc, "/a/c"));
		// The assertion below expects the first b to read "uno+", so the given value is added to
		// the existing text instead of replacing it.
		Q70UtilidadesXML.putNodeValue("/a/b[1]", "+", doc);
		// The test uses greater than zero because the root a element is always serialised before
		// any b, so a match can never start at index 0.
		assertTrue(Q70UtilidadesXML.documentToString(doc).indexOf("<b id=\"1\">uno+</b>") > 0);
		DocumentBuilderFactory factoria = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets the xsl prefix resolve to the XSLT namespace; without it the
		// stylesheet elements would not be recognised as instructions.
		factoria.setNamespaceAware(true);
		Document xsl = factoria.newDocumentBuilder().parse(new InputSource(new StringReader("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:output method=\"text\"/><xsl:template match=\"/\"><xsl:value-of select=\"count(/a/b)\"/></xsl:template></xsl:stylesheet>")));
		// The stylesheet writes count(/a/b) as plain text, so the two b elements give "2".
		assertEquals("2", Q70UtilidadesXML.transformXML_XSL(doc, xsl));
		String texto = "<a href='x'>&lt; \"b\"";
		// Quotes, apostrophes, angle brackets and an existing entity must all survive encoding
		// followed by decoding unchanged.
		assertEquals(texto, Q70UtilidadesXML.decodeGeneralEntity(Q70UtilidadesXML.encodeGeneralEntity(texto)));
		// Documento codificado: &amp; se decodifica el último
		assertEquals("\"", Q70UtilidadesXML.searchDomString(Q70UtilidadesXML.stringToDocumentGE("&lt;a t=&quot;&amp;quot;&quot;/&gt;"), "/a/@t"));
	}

	@Test
	public void textos() throws Exception {
		// The pattern is taken literally, not as a regular expression, so both dots in "a.b.c"
		// become dashes.
		assertEquals("a-b-c", Q70UtilidadesGenerales.replaceString("a.b.c", ".", "-"));
		assertEquals("CLAVE", Q70UtilidadesGenerales.strExtractString("$$$CLAVE$$$", "$$$", "$$$"));
		// This is true only when the text is wrapped by both markers, as the false case on the
		// next line shows.
		assertTrue(Q70UtilidadesGenerales.bolIsPreSub("$$$CLAVE$$$", "$$$", "$$$"));
		assertFalse(Q70UtilidadesGenerales.bolIsPreSub("CLAVE", "$$$", "$$$"));
	}

	@Test
	public void propiedades() throws Exception {
		Q70AplicacionWeb.arrancar();
		// Primero el fichero del idioma y si no, el general
		assertEquals("Java errorea: {0}", Q70PropertyLoader.loadProperties("q70app/mensajes", new Locale("eu")).getProperty("java.exception.msg.error"));
		// No bundle exists for this locale, so the value comes from the general file.
		assertEquals("Error de Java: {0}", Q70PropertyLoader.loadProperties("q70app/mensajes", new Locale("fr")).getProperty("java.exception.msg.error"));
		try {
			// A missing resource must raise IllegalArgumentException rather than return an empty
			// Properties.
			Q70PropertyLoader.loadProperties("q70app/no-existe", Locale.getDefault());
			fail("Fichero inexistente cargado");
		} catch (IllegalArgumentException e) {
			// esperada
		}
		assertEquals("nodo1", new Q70AdaptadorProperties("q70/q70.properties").adaptorGetProperty("GLOBAL_NOMBRE_INSTANCIA"));
		try {
			new Q70AdaptadorProperties("q70/q70.properties").adaptorGetProperty("NO_EXISTE");
			fail("Propiedad inexistente");
		} catch (Q70UtilidadesExcepcion e) {
			// The exception records the name of the method that failed.
			assertEquals("adaptorGetProperty", e.getStrMethod());
		}
		// Dos ficheros con el mismo nombre en carpetas distintas
		assertEquals("nodo2", new Q70AdaptadorProperties(new File("src/main/config-nodo2/q70/q70.properties")).adaptorGetProperty("GLOBAL_NOMBRE_INSTANCIA"));
		// Reading the config folder copy after the nodo2 copy still gives its own value, so a
		// File-based adapter reads that exact file and does not reuse an earlier load with the
		// same name.
		assertEquals("nodo1", new Q70AdaptadorProperties(new File("src/main/config/q70/q70.properties")).adaptorGetProperty("GLOBAL_NOMBRE_INSTANCIA"));
	}
}
