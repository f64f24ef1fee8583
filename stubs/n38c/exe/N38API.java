/*
 * SUSTITUTO (stubs/) de la API de XLNets n38c.exe.N38API, producto propietario
 * de inicio de sesion que no se sirve y no se reconstruye. Solo los metodos que
 * llama el framework. La sesion de la peticion es la cookie N38SESION, que
 * nombra a un usuario de n38usuarios.properties (junto a esta clase); sin
 * cookie, con un usuario desconocido o con su sesion destruida se devuelve el
 * documento de error de sesion (E002). Ningun usuario entra por defecto.
 */
package n38c.exe;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import n38a.exe.N38APISesion;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class N38API {

	/** Nombre de la cookie que lleva la sesion */
	public static final String COOKIE = "N38SESION";

	/** Usuarios y funciones del sustituto */
	private static Properties usuarios;

	/** Usuario de la sesion, null si no hay sesion valida */
	private final String usuario;

	public N38API(HttpServletRequest request) {
		String valor = null;
		Cookie[] cookies = request.getCookies();
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			if (COOKIE.equals(cookies[i].getName())) {
				valor = cookies[i].getValue();
			}
		}
		usuario = (valor != null && getUsuarios().containsKey(valor + ".departamento")) ? valor : null;
	}

	/** Documento de la sesion del usuario o de error si no la hay. */
	public Document n38ItemSesion() {
		if (!sesionValida()) {
			return error("E002", "Sesion no valida");
		}
		return N38APISesion.sesion(usuario, getUsuarios().getProperty(usuario + ".departamento"),
				getUsuarios().getProperty(usuario + ".entidad"));
	}

	/** Funciones concedidas al usuario en un item de seguridad. */
	public Document n38ItemSeguridad(String item) {
		if (!sesionValida()) {
			return error("E002", "Sesion no valida");
		}
		StringBuffer xml = new StringBuffer("<n38><elementos tipo=\"n38itemSeguridad\">");
		String bd = getUsuarios().getProperty("item." + item + ".bd");
		xml.append("<elemento subtipo=\"n38itemSeguridad\">").append(parametro("n38uidobjseguridad", item));
		if (bd != null) {
			xml.append(parametro("n38cadescripcion", bd));
		}
		xml.append("</elemento><elemento subtipo=\"OrganizationalUnit\">").append(parametro("ou", "Funciones"));
		StringTokenizer st = new StringTokenizer(getUsuarios().getProperty(usuario + ".funciones." + item, ""), ",");
		while (st.hasMoreTokens()) {
			xml.append("<elemento subtipo=\"n38itemSeguridad\">")
				.append(parametro("n38uidobjseguridad", st.nextToken().trim())).append("</elemento>");
		}
		return documento(xml.append("</elemento></elementos></n38>").toString());
	}

	/** Documento vacio si la funcion esta concedida al usuario, de error si no. */
	public Document n38ItemObtenerAutorizacion(String funcion) {
		if (!sesionValida()) {
			return error("E002", "Sesion no valida");
		}
		for (Iterator it = getUsuarios().keySet().iterator(); it.hasNext();) {
			String clave = (String) it.next();
			if (clave.startsWith(usuario + ".funciones.")
					&& ("," + getUsuarios().getProperty(clave).replaceAll(" ", "") + ",").indexOf("," + funcion + ",") >= 0) {
				return documento("<n38><elementos tipo=\"n38autorizacion\"/></n38>");
			}
		}
		return error("E010", "Funcion " + funcion + " no autorizada");
	}

	private boolean sesionValida() {
		return usuario != null && !N38APISesion.destruida(usuario);
	}

	private static synchronized Properties getUsuarios() {
		if (usuarios == null) {
			usuarios = new Properties();
			try {
				InputStream in = N38API.class.getResourceAsStream("n38usuarios.properties");
				usuarios.load(in);
				in.close();
			} catch (Exception e) {
				throw new IllegalStateException("No se puede leer n38usuarios.properties: " + e);
			}
		}
		return usuarios;
	}

	/** Parametro XLNets con un valor. */
	public static String parametro(String id, String valor) {
		return "<parametro id=\"" + id + "\"><valor>" + valor + "</valor></parametro>";
	}

	/** Documento de error con su codigo y motivo. */
	public static Document error(String codigo, String motivo) {
		return documento("<n38><error codigo=\"" + codigo + "\"><motivo>" + motivo + "</motivo></error></n38>");
	}

	/** Documento DOM de un texto XML. */
	public static Document documento(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
