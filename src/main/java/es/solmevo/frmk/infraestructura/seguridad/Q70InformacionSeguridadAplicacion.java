package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.general.Q70UtilidadesGenerales;
import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import n38a.exe.N38APISesion;

import org.w3c.dom.Document;

/**
 * Security data for an application-level XL-Net session: the session document is built once from
 * the application name and then queried by key.
 */
public class Q70InformacionSeguridadAplicacion implements Q70InformacionSeguridadInterface, Externalizable {
	N38APISesion sesionAPI = new N38APISesion();
	Document sesion = null;
	/**
	 * Constructor de la clase Q70InformacionSeguridadAplicacion
	 */
	public Q70InformacionSeguridadAplicacion() {
	}

	/**
	 * Builds the session at construction time; use the no-argument constructor only when
	 * buildSecurityInf is called afterwards.
	 */
	public Q70InformacionSeguridadAplicacion(String nombreAplicacion) throws Q70SeguridadException {
		buildSecurityInf(nombreAplicacion);
	}

	/**
	 * Replaces the session document, while sesionAPI remains the same instance for the whole life
	 * of the object.
	 */
	protected void buildSecurityInf(String nombreAplicacion) {
		sesion = sesionAPI.n38APISesionCrearApp(nombreAplicacion);
	}

	public Object getSessionSecurityInf(String key) throws Q70SeguridadException {
		// The key is inserted where "?" appears in the path template Q70Constantes.RUTAVALOR.
		String expresionXPath = Q70UtilidadesGenerales.replaceString(Q70Constantes.RUTAVALOR, "?", key);
		try {
			// With the no-argument constructor, sesion stays null until buildSecurityInf runs.
			return Q70UtilidadesXML.searchDomVector(sesion, expresionXPath);
		} catch (Q70UtilidadesExcepcion e) {
			// A failed lookup is reported as Q70SeguridadException, with the key in the message.
			throw new Q70SeguridadException("Q70InformacionSeguridadUsuario", "getSessionSecurityInf", "No encontrada informacion para " + key, e);
		}
	}

	/**
	 * Recupera el toolkit de API de sesion de xlnets
	 * 
	 * @return toolkit de API de sesion de xlnets
	 * @throws Q70SeguridadException
	 */
	public N38APISesion getXLNESessionTolkit() throws Q70SeguridadException {
		return sesionAPI;
	}

	protected N38APISesion getToolKit() {
		return sesionAPI;
	}

	/**
	 * Método que devuelve la información del objeto en formato String.
	 * 
	 * @return Información que contiene el objeto.
	 */
	public String toString() {
		return "\n<ContextoSeguridad>\n" + "<aplicaciones>" + sesion + "</recursos>\n" + "</ContextoSeguridad>";
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	}

	public void writeExternal(ObjectOutput out) throws IOException {
	}

}
