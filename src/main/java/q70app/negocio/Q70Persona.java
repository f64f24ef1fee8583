package q70app.negocio;

import java.io.Serializable;

/**
 * Bean de una persona, para los mapas entre propiedades y beans.
 */
public class Q70Persona implements Serializable {

	private String nombre;
	private String apellido;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getApellido() {
		return apellido;
	}

	public void setApellido(String apellido) {
		this.apellido = apellido;
	}
}
