package q70app.negocio;

/**
 * Componente de negocio de la aplicación de ejemplo (el objeto que crea su
 * home).
 */
public class Q70Operaciones implements Q70OperacionesNegocio {

	public String estado() {
		return "activo";
	}

	public String saludar(String nombre) {
		return "Hola " + nombre;
	}

	public String unir(String nombre, String apellido) {
		return nombre + " " + apellido;
	}

	public String fallar(String motivo) {
		throw new IllegalStateException(motivo);
	}
}
