package es.solmevo.frmk.infraestructura.utilidades.configurador;

/**
 * Interface para realizar la generación de una configuración tipo XML.
 */
public interface Q70Configurable {
	/**
	 * Método de inicio
	 */
	void beginConfiguration();
	
	/**
	 * Método fin
	 */
	void endConfiguration();
	
	/**
	 * Método de comienzo de una lista
	 * @param nombre Nombre de la lista
	 * @param nivel Nivel en el XML
	 * @param path locación en el XML
	 */
	void beginList(String nombre, String nivel, String path);
	
	/**
	 * Método de fin de una lista
	 * @param nombre Nombre de la lista
	 * @param nivel Nivel en el XML
	 * @param path locación en el XML
	 */
	void endList(String nombre, String nivel, String path);
	
	/**
	 * Método de comienzo de la estructura, donde se almacenan los valores relacionados entre si
	 * @param nombre Nombre de la estructura
	 * @param nivel Nivel en el XML
	 * @param path locación en el XML
	 */
	void beginStructure(String nombre, String nivel, String path);
	
	/**
	 * Método de fin de la estructura, donde se almacenan los valores relacionados entre si
	 * @param nombre Nombre de la estructura
	 * @param nivel Nivel en el XML
	 * @param path locación en el XML
	 */
	void endStructure(String nombre, String nivel, String path);

	/**
	 * Método de comienzo de propiedad.
	 * @param nombre Nombre de la propiedad
	 * @param valor Valor de la propiedad
	 * @param nivel Nivel en el XML
	 * @param path locación en el XML
	 */
	void beginProperty(String nombre, String valor, String nivel, String path);
	
	/**
	 * Método de fin de propiedad.
	 * @param nombre Nombre de la propiedad
	 * @param nivel Nivel en el XML
	 * @param path locación en el XML
	 */
	void endProperty(String nombre, String nivel, String path);	
}
