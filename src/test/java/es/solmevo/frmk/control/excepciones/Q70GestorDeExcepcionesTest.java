/*
 * Drives the framework's exception handler two ways: through the in-process web application, and
 * directly with a mocked servlet request and response. Before each test the application is started
 * and the mocked request keeps its attributes in a map, so the assertions can read back what the
 * handler stored. The tests cover the error page shown for a failing action, the forward to the
 * default error page with its Struts messages, and a redirect to logon when the cause chain holds
 * a logon exception.
 */
package es.solmevo.frmk.control.excepciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import es.solmevo.frmk.Q70AplicacionWeb;
import es.solmevo.frmk.infraestructura.seguridad.Q70LogonException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionErrors;
import org.junit.Before;
import org.junit.Test;

/**
 * Tratamiento de los errores de una petición: página de error de su
 * componente, mensajes de Struts y redirección al logon.
 */
public class Q70GestorDeExcepcionesTest {

	/**
	 * Backing store for the mocked request's attributes. JUnit builds a new test instance per test
	 * method, so each test starts with an empty map.
	 */
	private final Map atributos = new HashMap();
	private final HttpServletRequest request = mock(HttpServletRequest.class);
	private final HttpServletResponse response = mock(HttpServletResponse.class);
	private final RequestDispatcher dispatcher = mock(RequestDispatcher.class);

	@Before
	public void arrancar() throws Exception {
		Q70AplicacionWeb.arrancar();
		// The setter stub and the getter stub below share the map, so getAttribute returns
		// whatever the handler set earlier in the same call.
		doAnswer(i -> atributos.put(i.getArgument(0), i.getArgument(1))).when(request).setAttribute(anyString(), any());
		when(request.getAttribute(anyString())).thenAnswer(i -> atributos.get(i.getArgument(0)));
		// Every dispatcher path yields this one mock, so the forward can be verified whatever page
		// the handler picks.
		when(request.getRequestDispatcher(anyString())).thenReturn(dispatcher);
	}

	@Test
	public void errorEnUnaPeticion() throws Exception {
		Q70AplicacionWeb navegador = new Q70AplicacionWeb();
		String pagina = navegador.get("/fallo.do");
		// The check is indexOf > 0, not >= 0, so each text must appear after the first character
		// of the page.
		assertTrue(pagina, pagina.indexOf("Error en la petici") > 0);
		assertTrue(pagina, pagina.indexOf("Error en GESTOR_CANAL") > 0);
		assertTrue(pagina, pagina.indexOf("Error de Java: ") > 0);
	}

	@Test
	public void paginaPorComponenteYPorDefecto() throws Exception {
		Throwable error = new Q70FrameworkException("OTRO_COMPONENTE", "Clase", "metodo", "fallo", new IllegalStateException("causa"));
		Q70GestorDeExcepciones.getSingleton().recogerThrowable(error, request, response);
		// OTRO_COMPONENTE gets no page of its own in this test, so the handler is expected to fall
		// back to /error.jsp.
		verify(request).getRequestDispatcher("/error.jsp");
		verify(dispatcher).forward(request, response);
		assertEquals(error, atributos.get("q70exception"));
		// Two Struts messages are stored under the standard error key, and exactly one of them is
		// under the "primary" property.
		assertEquals(2, ((ActionErrors) atributos.get(Globals.ERROR_KEY)).size());
		// Con la página por defecto, la excepción del componente sigue siendo la principal
		assertEquals(1, ((ActionErrors) atributos.get(Globals.ERROR_KEY)).size("primary"));
	}

	@Test
	public void logonNecesario() throws Exception {
		Q70LogonException logon = new Q70LogonException("Clase", "metodo", "/q70/logon.jsp", null);
		logon.setRetPath("/q70/op/paso.do");
		// The logon exception is only the cause of the framework exception. The handler must find
		// it and redirect to its page, with the return path appended as the N38API parameter.
		Q70GestorDeExcepciones.getSingleton().recogerThrowable(new Q70FrameworkException("GESTOR_CANAL", "C", "m", "x", logon), request, response);
		verify(response).sendRedirect("/q70/logon.jsp?N38API=/q70/op/paso.do");
	}
}
