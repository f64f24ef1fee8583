package es.solmevo.frmk.infraestructura.logs.base.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Datos comunes del hilo actual: un mapa por hilo, compartido por todas las
 * instancias de <code>Q70GestorDatosComunesImpl</code>.
 * Se usa un <code>ThreadLocal</code> propio y no el <code>MDC</code> de log4j
 * 1.2, que queda desactivado en las JVM cuya <code>java.version</code> no
 * lleva punto (por ejemplo "17").
 */
public class Q70DatosThreadLocal {

	/**
	 * Mapa de datos de cada hilo
	 */
	private static final ThreadLocal datos = new ThreadLocal();

	/**
	 * Guarda un dato en el mapa del hilo actual.
	 */
	public static void put(String clave, Object valor) {
		Map mapa = (Map) datos.get();
		if (mapa == null) {
			mapa = new HashMap();
			datos.set(mapa);
		}
		mapa.put(clave, valor);
	}

	/**
	 * Devuelve un dato del hilo actual o null si no existe.
	 */
	public static Object get(String clave) {
		Map mapa = (Map) datos.get();
		return (mapa == null) ? null : mapa.get(clave);
	}

	/**
	 * Elimina un dato del hilo actual.
	 */
	public static void remove(String clave) {
		Map mapa = (Map) datos.get();
		if (mapa != null) {
			mapa.remove(clave);
		}
	}

	/**
	 * Devuelve el mapa del hilo actual o null si aún no tiene datos.
	 */
	public static Map getContext() {
		return (Map) datos.get();
	}
}
