/*
 * SUSTITUTO (stubs/) de la API de sesion de XLNets n38a.exe.N38APISesion,
 * producto propietario de inicio de sesion que no se sirve y no se
 * reconstruye. Solo los metodos que llama el framework: la sesion de una
 * aplicacion y la destruccion de una sesion, que deja de valer para N38API.
 */
package n38a.exe;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import n38c.exe.N38API;

import org.w3c.dom.Document;

public class N38APISesion {

	/** Sesiones destruidas */
	private static final Set destruidas = Collections.synchronizedSet(new HashSet());

	public N38APISesion() {
	}

	/** Sesion de la aplicacion indicada. */
	public Document n38APISesionCrearApp(String aplicacion) {
		return sesion(aplicacion, null, null);
	}

	/** Destruye una sesion: desde ese momento no es valida. */
	public void n38APISesionDestruir(String idSesion) {
		if (idSesion != null) {
			destruidas.add(idSesion);
		}
	}

	/** Indica si la sesion se ha destruido. */
	public static boolean destruida(String idSesion) {
		return destruidas.contains(idSesion);
	}

	/** Documento de una sesion XLNets. */
	public static Document sesion(String uid, String departamento, String entidad) {
		StringBuffer xml = new StringBuffer("<n38><elementos tipo=\"N38Sesion\"><elemento subtipo=\"N38Sesion\">");
		xml.append(N38API.parametro("n38uidsesion", uid));
		if (departamento != null) {
			xml.append(N38API.parametro("n38orgunituid", departamento));
		}
		if (entidad != null) {
			xml.append(N38API.parametro("n38grupoorganicouid", entidad));
		}
		return N38API.documento(xml.append("</elemento></elementos></n38>").toString());
	}
}
