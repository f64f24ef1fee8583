package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;

import java.io.InputStream;

/**
 * Configurador para el componente de seguridad, <code>seguridad</code>.
 * 
 */
public class Q70Configurador implements Q70Configurable {

	String fichero;

	public Q70Configurador(String xmlFile) {
		this.fichero = xmlFile;
	}

	public void lanzarConfigurador() {
		// The file is resolved through the startup manager. Any exception while generating the
		// configuration is printed and swallowed, so a failed load leaves the previous settings of
		// the security singleton in place.
		InputStream is = Q70GestorArranqueConfiguracion.getResourceAsStream(fichero);
		// This object is passed as the callback target; parse events arrive in the begin/end
		// methods below.
		es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador config = new es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador(
		    this, is);
		try {
			config.generateConfiguration();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void beginConfiguration() {
	}

	public void endConfiguration() {
	}

	/**
	 * Recibe el inicio de una entidad que se trata de una lista.
	 * 
	 * @param name
	 *          Nombre del la entidad.
	 * @param value
	 *          Valor de la entidad.
	 * @param path
	 *          Path de la entidad.
	 */
	public void beginList(String name, String value, String path) {
	}

	/**
	 * Recibe el final de una entidad que se trata de una lista.
	 * 
	 * @param name
	 *          Nombre del la entidad.
	 * @param value
	 *          Valor de la entidad.
	 * @param path
	 *          Path de la entidad.
	 */
	public void endList(String name, String value, String path) {
	}

	/**
	 * Recibe el inicio de una entidad que se trata de una estructura.
	 * 
	 * @param name
	 *          Nombre del la entidad.
	 * @param value
	 *          Valor de la entidad.
	 * @param path
	 *          Path de la entidad.
	 */
	public void beginStructure(String name, String value, String path) {
	}

	/**
	 * Recibe el final de una entidad que se trata de una estructura.
	 * 
	 * @param name
	 *          Nombre del la entidad.
	 * @param value
	 *          Valor de la entidad.
	 * @param path
	 *          Path de la entidad.
	 */
	public void endStructure(String name, String value, String path) {
	}

	/**
	 * Recibe el inicio de una entidad que se trata de una propiedad.
	 * 
	 * @param name
	 *          Nombre del la entidad.
	 * @param value
	 *          Valor de la entidad.
	 * @param path
	 *          Path de la entidad.
	 * @param type
	 *          Representa el tipo de entidad (lista, propiedad...).
	 */
	public void beginProperty(String name, String value, String path, String type) {
		// Only top-level properties are read; any other path is ignored. path and name must be
		// non-null because equals is called on them.
		if (path.equals("/propiedad")) {
			if (name.equals(Q70Constantes.URL_LOGON)) {
				// The value is stored as given, with no check.
				Q70GestorSeguridad.getSingleton().setLogonPage(value);
			}
			if (name.equals(Q70Constantes.CACHEAR_FUNCIONES)) {
				// Only the exact lowercase strings "true" or "false" are accepted. Any other
				// value, such as "TRUE", keeps the current setting.
				if (value.equals("true") || value.equals("false"))
					Q70GestorSeguridad.getSingleton().setCacheable(value);
			}
		}

	}

	/**
	 * Recibe el final de una entidad que se trata de una propiedad.
	 * 
	 * @param name
	 *          Nombre del la entidad.
	 * @param value
	 *          Valor de la entidad.
	 * @param path
	 *          Path de la entidad.
	 */
	public void endProperty(String name, String value, String path) {
	}

}
