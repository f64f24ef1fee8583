package q70app.negocio;

/**
 * Operaciones de negocio de la aplicación de ejemplo.
 */
public interface Q70OperacionesNegocio {

	/** Estado del componente de negocio. */
	String estado();

	/** Saludo para un nombre. */
	String saludar(String nombre);

	/** Nombre completo de una persona. */
	String unir(String nombre, String apellido);

	/** Operación lenta: espera los milisegundos indicados. */
	String esperar(String milisegundos);

	/** Operación que siempre falla. */
	String fallar(String motivo);
}
