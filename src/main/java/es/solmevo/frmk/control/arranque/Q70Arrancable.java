package es.solmevo.frmk.control.arranque;

/**
 * Interfaz de los componentes arrancables: notificación de creación y destrucción,
 * y reconfiguración del componente.
 */
public interface Q70Arrancable {

	/**
	 * Método a llamar tras la creación del componente.
	 * @param appName Nombre de la aplicación.
	 */
	public void afterCreate(String appName);

	/**
	 * Método a llamar antes de la destrucción del componente.
	 */
	public void beforeDestroy();

	/**
	 * Método para reconfigurar el componente
	 */
	public void reConfigure();

}
