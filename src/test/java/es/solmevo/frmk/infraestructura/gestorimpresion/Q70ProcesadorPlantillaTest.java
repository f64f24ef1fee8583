/*
 * Fills text templates with the print data of an operation context. A DynaBean holding a
 * "datosImpresion" map is turned into a context by the session data singleton, and
 * Q70ProcesadorPlantilla returns the filled text as a stream. Markers between $$$ are replaced: a
 * key by its value in the map, a COLECCION block once for each element of the named list, and
 * DATASOURCE_APLICACION by the application's data source name.
 */
package es.solmevo.frmk.infraestructura.gestorimpresion;

import static org.junit.Assert.assertEquals;

import es.solmevo.frmk.Q70AplicacionWeb;
import es.solmevo.frmk.presentacion.sesiondatos.Q70SesionDatos;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.junit.Test;

/**
 * Relleno de plantillas con los datos de impresión del contexto.
 */
public class Q70ProcesadorPlantillaTest {

	@Test
	public void plantillaConColeccion() throws Exception {
		Q70AplicacionWeb.arrancar();
		HashMap datos = new HashMap();
		datos.put("nombre", "Ana");
		List lineas = new ArrayList();
		for (int i = 1; i <= 2; i++) {
			HashMap linea = new HashMap();
			linea.put("concepto", "c" + i);
			lineas.add(linea);
		}
		datos.put("lineas", lineas);
		// The DynaClass has a single HashMap property, which is where the processor is expected to
		// read the print data from.
		DynaBean bean = new BasicDynaClass("impresion", null, new DynaProperty[] { new DynaProperty("datosImpresion", HashMap.class) }).newInstance();
		bean.set("datosImpresion", datos);
		// Worked case: "lineas" holds two maps with concepto c1 and c2, so the block
		// "[$$$concepto$$$]" expands twice into "[c1][c2]".
		String plantilla = "Hola $$$nombre$$$: $$$COLECCION=lineas$$$[$$$concepto$$$]$$$COLECCION$$$ ($$$DATASOURCE_APLICACION$$$)";
		InputStream resultado = new Q70ProcesadorPlantilla().procesar(new ByteArrayInputStream(plantilla.getBytes()),
				Q70SesionDatos.getSingleton().crearContextoOperacion(bean, "/impresion"));
		// The buffer is sized by available() and filled by one read, so the assertion holds only
		// if the returned stream reports and delivers all of its bytes at once.
		byte[] texto = new byte[resultado.available()];
		resultado.read(texto);
		assertEquals("Hola Ana: [c1][c2] (java:comp/env/jdbc/q70app)", new String(texto));
		// Una plantilla que llega en trozos (available() menor que el contenido) se lee entera
		resultado = new Q70ProcesadorPlantilla().procesar(new SequenceInputStream(new ByteArrayInputStream("Hola ".getBytes()),
				new ByteArrayInputStream("$$$nombre$$$".getBytes())), Q70SesionDatos.getSingleton().crearContextoOperacion(bean, "/impresion"));
		// The second template comes from a SequenceInputStream whose available() covers only the
		// first part, "Hola " (5 bytes). The output is correct only if the processor reads to end
		// of stream rather than trusting available().
		texto = new byte[resultado.available()];
		resultado.read(texto);
		assertEquals("Hola Ana", new String(texto));
	}
}
