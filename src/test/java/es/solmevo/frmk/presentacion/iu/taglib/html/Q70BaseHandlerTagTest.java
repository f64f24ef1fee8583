/*
 * Checks that the JavaScript bridge counter of Q70BaseHandlerTag is kept per request, so that
 * separate tag instances on one page share it. pagina builds a mocked PageContext whose request
 * stores its attributes in a real HashMap; a new pagina therefore starts with no attributes.
 */
package es.solmevo.frmk.presentacion.iu.taglib.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.PageContext;

import org.junit.Test;

/**
 * Contador de puentes JavaScript de los tags: uno por petición.
 */
public class Q70BaseHandlerTagTest {

	private static PageContext pagina() {
		final Map atributos = new HashMap();
		ServletRequest request = mock(ServletRequest.class);
		// Writes and reads go to the same map, so a value set through one tag can be seen by the
		// other.
		doAnswer(i -> atributos.put(i.getArgument(0), i.getArgument(1))).when(request).setAttribute(anyString(), any());
		when(request.getAttribute(anyString())).thenAnswer(i -> atributos.get(i.getArgument(0)));
		PageContext pagina = mock(PageContext.class);
		when(pagina.getRequest()).thenReturn(request);
		return pagina;
	}

	@Test
	public void contadorPorPeticion() {
		PageContext pagina = pagina();
		Q70BaseHandlerTag primero = new Q70BaseHandlerTag();
		Q70BaseHandlerTag segundo = new Q70BaseHandlerTag();
		primero.setPageContext(pagina);
		segundo.setPageContext(pagina);

		assertEquals(0, primero.getBridgeCounter());
		String nombre = primero.getBridgeName();
		// Raising the counter through the first tag must show in the second, and their bridge
		// names must differ.
		primero.putBridgeCounter();
		assertEquals(1, segundo.getBridgeCounter());
		assertNotEquals(nombre, segundo.getBridgeName());
		// Removing every character outside letters, digits and underscore must change nothing, so
		// the name works as a JavaScript identifier.
		assertEquals(segundo.getBridgeName(), segundo.getBridgeName().replaceAll("[^A-Za-z0-9_]", ""));

		// El mismo tag reutilizado en otra petición empieza de nuevo
		primero.setPageContext(pagina());
		// The new request has no counter attribute yet, so counting restarts at 0.
		assertEquals(0, primero.getBridgeCounter());
	}
}
