/*
 * Receives parse callbacks from the generic XML configurator and collects property values into a
 * map that is handed to Q70ServicioCoordinacion when parsing ends. A structure at path /estructura
 * creates the map, and properties at /estructura/propiedad are stored by name, so a property is
 * only stored after that structure has started.
 */
package es.solmevo.frmk.control.serviciocoordinacion;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;

import java.io.InputStream;
import java.util.HashMap;

public class Q70Configurador implements Q70Configurable {
	private HashMap configuration;

	private String fichero;

	public Q70Configurador(String fichero) {
		this.fichero = fichero;
	}

	/**
	 * Parse failures are printed and swallowed, so the caller carries on with whatever
	 * configuration the service already holds.
	 */
	public void lanzarConfigurador() {
		InputStream inputXml = Q70GestorArranqueConfiguracion.getResourceAsStream(fichero);
		es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador configurador = new es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador(
				this, inputXml);
		try {
			configurador.generateConfiguration();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void beginConfiguration() {

	}

	public void endConfiguration() {
		Q70ServicioCoordinacion.getSingleton().setConfiguration(this.configuration);
	}

	public void beginList(String name, String value, String elemPath) {

	}

	public void endList(String name, String structurePath, String elemPath) {

	}

	public void beginStructure(String name, String structurePath, String elemPath) {
		// Each /estructura start replaces the map, discarding properties stored before it.
		if (structurePath.equals("/estructura")) {
			configuration = new HashMap();
		}
	}

	public void endStructure(String name, String value, String elemPath) {

	}

	public void beginProperty(String name, String value, String structurePath, String elemPath) {
		if (structurePath.equals("/estructura/propiedad")) {
			// A repeated property name overwrites the earlier value.
			configuration.put(name, value);
		}
	}

	public void endProperty(String name, String structurePath, String elemPath) {

	}
}
