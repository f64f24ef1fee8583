/*
 * Shows that common log data stored through one Q70GestorDatosComunesImpl is seen by any other
 * instance on the same thread, through getData, getProperty and getDataMap alike. A second thread
 * sees nothing, and clearData empties the data for the calling thread.
 */
package es.solmevo.frmk.infraestructura.logs.base.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import es.solmevo.frmk.infraestructura.logs.base.Q70DatosComunes;

import org.junit.Test;

/**
 * Datos comunes de log: compartidos por las instancias del gestor en un hilo y
 * propios de cada hilo.
 */
public class Q70GestorDatosComunesImplTest {

	@Test
	public void datosPorHilo() throws Exception {
		Q70DatosComunes datos = new Q70DatosComunes();
		datos.setIdUsuario("ana");
		datos.setAplicacion("q70app");
		new Q70GestorDatosComunesImpl().setData(datos);

		final Q70GestorDatosComunesImpl otro = new Q70GestorDatosComunesImpl();
		assertEquals("ana", otro.getData().getIdUsuario());
		assertEquals("q70app", otro.getProperty(Q70GestorDatosComunesImpl.APLICACION));
		assertEquals("ana", otro.getDataMap().get(Q70GestorDatosComunesImpl.ID_USUARIO));

		// A one-element array is used because the anonymous thread can only capture a final
		// variable. The initial text distinguishes "never ran" from a null result.
		final Object[] visto = new Object[] { "sin leer" };
		Thread hilo = new Thread() {
			public void run() {
				visto[0] = otro.getProperty(Q70GestorDatosComunesImpl.ID_USUARIO);
			}
		};
		hilo.start();
		// join waits for the thread to finish, which makes its write visible before the assertion.
		hilo.join();
		assertNull(visto[0]);

		otro.clearData();
		// After clearing, getData still returns an object, now without a user, so a null check on
		// the result alone would not detect cleared data.
		assertNull(new Q70GestorDatosComunesImpl().getData().getIdUsuario());
	}
}
