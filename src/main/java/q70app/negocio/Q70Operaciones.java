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

	public String esperar(String milisegundos) {
		try {
			Thread.sleep(Long.parseLong(milisegundos));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return "esperado " + milisegundos;
	}

	public String fallar(String motivo) {
		throw new IllegalStateException(motivo);
	}
}
