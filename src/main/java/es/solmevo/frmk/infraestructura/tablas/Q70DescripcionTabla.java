package es.solmevo.frmk.infraestructura.tablas;

import java.io.Serializable;

/**
 * Descripción de una tabla de códigos cargada, tal como la muestra el bean de
 * monitorización: su nombre.
 */
public class Q70DescripcionTabla implements Serializable {

	/**
	 * Nombre de la tabla
	 */
	private final String nombre;

	public Q70DescripcionTabla(String nombre) {
		this.nombre = nombre;
	}

	/**
	 * Devuelve el nombre de la tabla.
	 */
	public String toString() {
		return nombre;
	}
}
