package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.general.Q70UtilidadesGenerales;
import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import n38c.exe.N38API;

import org.w3c.dom.Document;

/**
 * <p>Clase que recoge la informacion de seguridad para un usuario conectado utilizando UP, Certificado o token del usuario</p> 
 * <p>Realiza la conexión a los métodos que nos proporciona el Toolkit de xl-net y carga y mantiene la informacion de la sesion de usuario.</p>
*/
public class Q70InformacionSeguridadUsuario implements Q70InformacionSeguridadInterface, Externalizable {
	
	//Documento de la sesion
	Document documentSesion = null;

	//Api xl-net de sesion
	N38API n38api;

	//Ids de funciones asociadas al usuario
	HashMap funciones = null;

	/**
	 * Constructor por defecto de la clase Q70InformacionSeguridadUsuario
	 */
	public Q70InformacionSeguridadUsuario() {
	}

	/**
	 * Constructor de la clase Q70InformacionSeguridadUsuario con parametros
	 * 
	 * @param request
	 *       Request de los objernos peidos al servidor.
	 */
	public Q70InformacionSeguridadUsuario(HttpServletRequest request) throws Q70SeguridadException, Q70LogonException {
		buildSecurityInf(request);
	}

	/**
	 * Construye el objeto con la informacion de seguridad a partir del request
	 * 
	 * @param request
	 *       Objeto Request de la peticion
	 * @throws Q70SeguridadException
	 */
	protected void buildSecurityInf(HttpServletRequest request) throws Q70SeguridadException, Q70LogonException {
		
		// Inicializar objetos internos
		funciones = new HashMap();
		// The toolkit is created from the current request, and the session document is read from
		// it before the check below, which depends on it.
		n38api = new N38API(request);
		documentSesion = n38api.n38ItemSesion();

		// Verificar que el usuario esta conectado
		try {
			// A session document without the Q70Constantes.SESSION node means no user is logged
			// on. The logon page from Q70GestorSeguridad goes in the message argument so callers
			// can send the user there.
			if (Q70UtilidadesXML.searchDomNode(documentSesion, Q70Constantes.SESSION) == null) {
				throw new Q70LogonException("Q70InformacionSeguridadUsuario", "", Q70GestorSeguridad.getSingleton().getLogonPage(), null);
			}
		} catch (Q70UtilidadesExcepcion e) {
			// A lookup error counts as a missing session and also requires logon. funciones has
			// already been reset to an empty map, even when this fails.
			throw new Q70LogonException("Q70InformacionSeguridadUsuario", "", Q70GestorSeguridad.getSingleton().getLogonPage(), e);
		}

	}

	

	/**
	 * @param key
	 *       clave del parametro de sesion
	 * @return valores del parametro en la sesion
	 */
	public Object getSessionSecurityInf(String key) throws Q70SeguridadException {
		// Same lookup as the application variant: the key fills the "?" of
		// Q70Constantes.RUTAVALOR.
		String expresionXPath = Q70UtilidadesGenerales.replaceString(Q70Constantes.RUTAVALOR, "?", key);
		try {
			return Q70UtilidadesXML.searchDomVector(documentSesion, expresionXPath);
		} catch (Q70UtilidadesExcepcion e) {
			throw new Q70SeguridadException("Q70InformacionSeguridadUsuario", "getSessionSecurityInf", "No encontrada informacion para " + key, e);
		}
	}


	/**
	 * Recupera el toolkit de API de sesion de xlnets
	 * 
	 * @return toolkit de API de sesion de xlnets
	 * @throws Q70SeguridadException
	 */
	public N38API getXLNESessionTolkit() throws Q70SeguridadException {
		// Returns the instance created in buildSecurityInf or set by setTestToolKit, or null if
		// neither has run.
		return n38api;
	}

	/**
	 * Recupera el Mapa de autorizaciones de la sesion
	 * 
	 * @return el Mapa de autorizaciones de la sesion
	 */
	protected HashMap getSecurityAuthorizations() {
		// Returns the stored map itself, so changes made by the caller are seen here.
		return funciones;
	}

	/**
	 * Setea el Mapa de autorizaciones de la sesion
	 * 
	 * @param authorization
	 *       el Mapa de autorizaciones de la sesion
	 */
	protected void setSecurityAuthorizations(HashMap authorization) {
		// Keeps the reference as given; null is accepted and later returned as is.
		funciones = authorization;
	}

	protected N38API getToolKit() {
		return n38api;
	}
	
	/**
	 * Replaces the toolkit and reloads the session document from it right away. This skips the
	 * logon check done in buildSecurityInf and leaves funciones unchanged.
	 */
	public void setTestToolKit(N38API testToolkit) {
		n38api=testToolkit;
		documentSesion = n38api.n38ItemSesion();
	}
	

	/**
	 * Método que devuelve la información del objeto en formato String.
	 * 
	 * @return Información que contiene el objeto.
	 */
	public String toString() {
		return "\n<ContextoSeguridad>\n" + "<Sesion>" + documentSesion + "</sesion>\n" + "<funciones>" + funciones + "</recursos>\n"
				+ "</ContextoSeguridad>";
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		
	}
}
