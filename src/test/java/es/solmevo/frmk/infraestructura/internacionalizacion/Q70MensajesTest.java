/*
 * Checks the i18n message manager after the application starts. Texts are looked up by scope, key
 * and language from properties files, from code tables, from the framework's own messages without
 * a scope, and through a JSP page context as Struts tags do. Reverse lookups go from text back to
 * key. A missing key comes back as the key itself, while an unknown scope raises
 * Q70GestorMensajesException.
 */
package es.solmevo.frmk.infraestructura.internacionalizacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import es.solmevo.frmk.Q70AplicacionWeb;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;

import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import org.apache.struts.Globals;
import org.junit.Before;
import org.junit.Test;

/**
 * Mensajes internacionalizados: de ficheros de propiedades, de tablas de
 * códigos, del framework y de los recursos de Struts.
 */
public class Q70MensajesTest {

	private Q70GestorMensajesi18n mensajes;

	@Before
	public void arrancar() throws Exception {
		Q70AplicacionWeb.arrancar();
		mensajes = Q70GestorMensajesi18n.getSingleton();
	}

	@Test
	public void mensajesDeAmbitos() throws Exception {
		// Fichero del idioma, o el general si no lo hay; con y sin caché
		assertEquals("Kaixo Ana", mensajes.getMessage("mensajes", "saludo.bienvenida", "eu", new Object[] { "Ana" }));
		assertEquals("Hola Ana", mensajes.getMessage("mensajes", "saludo.bienvenida", "es", new Object[] { "Ana" }));
		// Repeating the eu lookup after the es one shows that the cached value is per language and
		// was not overwritten by the es call.
		assertEquals("Kaixo Ana", mensajes.getMessage("mensajes", "saludo.bienvenida", "eu", new Object[] { "Ana" }));
		assertEquals("Onartu", mensajes.getMessage("botones", "boton.aceptar", "eu"));
		// A key absent from the scope is returned unchanged instead of failing.
		assertEquals("no.existe", mensajes.getMessage("botones", "no.existe", "eu"));
		// Desde tablas de códigos, verticales y horizontales
		assertEquals("Frantzia", mensajes.getMessage("q70t_pais", "FR", "eu"));
		assertEquals("Guipúzcoa", mensajes.getMessage("q70t_provincia", "20", "es"));
		// Búsqueda inversa: del texto a la clave
		assertEquals("boton.cancelar", mensajes.getKey("botones", "Utzi", "eu"));
		assertEquals("FR", mensajes.getKey("q70t_pais", "Francia", "es"));
		// Tabla sin multilenguaje
		assertEquals("EUR", mensajes.getKey("q70t_moneda", "Euro", "es"));
		try {
			mensajes.getMessage("desconocido", "x", "es");
			fail("Ámbito desconocido");
		} catch (Q70GestorMensajesException e) {
			// esperada
		}
		// The JMX action returns a Map keyed by scope name, and "botones" is in it after the
		// lookups above.
		assertTrue(((Map) Q70GestorArranqueConfiguracion.invocarAccionJMX("getI18NScopes", null, null)).containsKey("botones"));
	}

	@Test
	public void mensajesDelFramework() throws Exception {
		// This form takes no scope and resolves framework messages, filling the placeholder with
		// the argument.
		assertEquals("Ongi etorri Q70", mensajes.getMessage("q70.bienvenida", "eu", new Object[] { "Q70" }));
		assertEquals("Se ha producido un error", mensajes.getMessage("framework", "q70.error.generico", "es"));
		// getProperties returns the framework texts for one language as a Properties object.
		assertEquals("Errore bat gertatu da", mensajes.getProperties("eu").getProperty("q70.error.generico"));
		// Sin fichero para el idioma ni tabla "framework": se devuelve la clave
		assertEquals("q70.bienvenida", mensajes.getMessage("q70.bienvenida", "fr", (Object[]) null));
	}

	@Test
	public void mensajesDeStruts() throws Exception {
		ServletContext aplicacion = Q70AplicacionWeb.getContexto().getServletContext();
		HttpServletRequest request = mock(HttpServletRequest.class);
		PageContext pagina = mock(PageContext.class);
		when(pagina.getRequest()).thenReturn(request);
		when(pagina.getServletContext()).thenReturn(aplicacion);
		// Only application scope is emulated, by delegating to the real servlet context where
		// Struts keeps its message resources; every other scope returns null.
		when(pagina.getAttribute(anyString(), anyInt())).thenAnswer(i -> PageContext.APPLICATION_SCOPE == ((Integer) i.getArgument(1)).intValue()
				? aplicacion.getAttribute((String) i.getArgument(0)) : null);
		HttpSession sesion = mock(HttpSession.class);
		// The language comes from the session's Struts locale attribute, so "eu" texts are chosen
		// even though no language argument is passed.
		when(sesion.getAttribute(Globals.LOCALE_KEY)).thenReturn(new Locale("eu"));
		when(pagina.getSession()).thenReturn(sesion);
		// With both optional arguments null, the expected text shows the message is still taken
		// from the session locale's resources.
		assertEquals("Java errorea: x", mensajes.getMessage(pagina, null, null, "java.exception.msg.error", new Object[] { "x" }));
	}
}
