/*
 * Tests the security manager singleton over the N38API test toolkit, which finds the session
 * through a request cookie named N38API.COOKIE. It covers building user info and reading its
 * session id, organization, entity and database access for an application. Requests without a
 * session, with an unknown one, or with a destroyed one are refused by a Q70LogonException
 * carrying the logon page path. Function authorization is checked with and without caching, and a
 * session warning from the toolkit has to turn into a logon request.
 */
package es.solmevo.frmk.infraestructura.seguridad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import es.solmevo.frmk.Q70AplicacionWeb;

import java.util.Arrays;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import n38c.exe.N38API;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Seguridad XLNets: sesión del usuario, logon necesario y autorización de
 * funciones, sobre el sustituto de XLNets.
 */
public class Q70SeguridadTest {

	private Q70GestorSeguridad seguridad;

	@Before
	public void arrancar() throws Exception {
		Q70AplicacionWeb.arrancar();
		seguridad = Q70GestorSeguridad.getSingleton();
	}

	/**
	 * The cookie value is the user name; a null user gives a request with no cookies at all.
	 */
	private static HttpServletRequest peticion(String usuario) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getCookies()).thenReturn(usuario == null ? null : new Cookie[] { new Cookie(N38API.COOKIE, usuario) });
		return request;
	}

	@Test
	public void sesionDelUsuario() throws Exception {
		Q70InformacionSeguridadUsuario info = seguridad.createSecurityUserInfo(peticion("luis"));
		assertEquals("luis", seguridad.getSessionId(info));
		assertEquals("DEP02", seguridad.getSessionOrganization(info));
		assertEquals("ENT01", seguridad.getSessionEntity(info));
		// getDBUser returns an array of three strings for the application, compared element by
		// element.
		assertEquals(Arrays.asList(new String[] { "q70usr", "q70pwd", "jdbc/q70app" }), Arrays.asList(seguridad.getDBUser(info, "q70app")));
		assertEquals("q70app", seguridad.getSessionId(seguridad.createSecurityApplicationInfo("q70app")));
		// Two rejected cases: no cookie, and a user the toolkit has no session for.
		String[] sinSesion = { null, "desconocido" };
		for (int i = 0; i < sinSesion.length; i++) {
			try {
				seguridad.createSecurityUserInfo(peticion(sinSesion[i]));
				fail("Usuario sin sesión aceptado: " + sinSesion[i]);
			} catch (Q70LogonException e) {
				// The exception message is the logon page path.
				assertEquals("/q70/logon.jsp", e.getMessage());
			}
		}
		// Una sesión destruida ya no vale
		Q70InformacionSeguridadUsuario eva = seguridad.createSecurityUserInfo(peticion("eva"));
		// After destruction the same cookie no longer finds a session.
		seguridad.destroySession(eva);
		try {
			seguridad.createSecurityUserInfo(peticion("eva"));
			fail("Sesión destruida aceptada");
		} catch (Q70LogonException e) {
			// esperada
		}
	}

	@Test
	public void autorizacionDeFunciones() throws Exception {
		Q70InformacionSeguridadUsuario info = seguridad.createSecurityUserInfo(peticion("luis"));
		try {
			// First pass with caching on, second with it off, so both paths must grant F02 and
			// refuse F01.
			for (int cacheado = 0; cacheado < 2; cacheado++) {
				seguridad.setCacheable(cacheado == 0 ? "true" : "false");
				seguridad.checkAuthorization(info, "q70app", "F02");
				try {
					seguridad.checkAuthorization(info, "q70app", "F01");
					fail("Función no concedida autorizada");
				} catch (Q70AuthorizationException e) {
					// esperada
				}
			}
			// Vector.equals compares element by element, so the granted list must be exactly F02.
			assertEquals(new Vector(Arrays.asList(new String[] { "F02" })), seguridad.getApplicationSecurityAuthorizations(info, "q70app"));

			// Un aviso de sesión de XLNets pide logon
			info.setTestToolKit(new N38API(peticion("luis")) {
				public Document n38ItemObtenerAutorizacion(String funcion) {
					return N38API.documento("<n38><warning codigo=\"W000\"><motivo>Sesion caducada</motivo></warning></n38>");
				}
			});
			try {
				seguridad.checkAuthorization(info, "q70app", "F02");
				fail("Aviso de sesión ignorado");
			} catch (Q70LogonException e) {
				// esperada
			}
		} finally {
			// The manager is a singleton, so caching is switched back on for later tests even if
			// an assertion fails.
			seguridad.setCacheable("true");
		}
	}
}
