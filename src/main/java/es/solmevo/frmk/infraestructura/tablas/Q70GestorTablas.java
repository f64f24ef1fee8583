package es.solmevo.frmk.infraestructura.tablas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * <p>
 * Interfaz que expone los métodos públicos provistos por el servicio de
 * <b>Tablas</b>.
 * </p>
 */
public interface Q70GestorTablas {

	/**
	 * Método para añadir una nueva tabla al catálogo cargado.
	 *
	 * @param nombreTabla
	 *            Nombre de la tabla que deseamos añadir.
	 * @param infoTabla
	 *            Información completa de la tabla.
	 */
	public void addTable(String nombreTabla, Q70Tabla infoTabla);

	/**
	 * Método para eliminar una tabla del catálogo cargado.
	 *
	 * @param nombreTabla
	 *            Nombre de la tabla que deseamos eliminar.
	 */
	public void removeTable(String nombreTabla);

	/**
	 * Método que indica si la tabla indicada existe.
	 *
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @return true si la tabla existe.
	 */
	public boolean tableExist(String nombreTabla);


	/**
	 * Método que a partir de un SQL realiza una consulta sobre la información de la tabla
	 * que se le pasa por parametro.
	 *
	 * @param nombreTabla
	 * 			  Nombre de la tabla sobre la que deseamos obtener información
	 * @param sqlCond
	 * 			  Consulta SQL con las condiciones deseadas
	 * @param langCol
	 * 			  Lenguaje de la consulta
	 * @param parametros
	 *            Parametros para la consulta
	 * @return ArrayList que incluye los datos obtenidos.
	 * @throws Q70GestorTablasException
	 * @throws Exception
	 */
	public ArrayList selectRecordsFromTable(String nombreTabla, String sqlCond, String langCol, Vector parametros)
			throws Q70GestorTablasException, Exception;


	/**
	 * Método que devuelve un HashMap con la descripción completa de la tabla
	 * indicada
	 *
	 * @param nombreTabla
	 *            Nombre de la tabla sobre la que deseamos obtener información
	 * @return HashMap HashMap con los datos de la tabla
	 */
	public HashMap getInfoTable(String nombreTabla);


	/**
	 * Método que recarga los datos almacenados en una tabla de código
	 *
	 * @param nombreTabla
	 *            Nombre de la tabla a recargar
	 */
	public void reload(String nombreTabla);



	/**
	 * Método que devuelve un ArrayList con las tablas que poseen datos
	 * cargados.
	 *
	 * @return ArrayList con la descripción de las tablas cargadas
	 */
	public ArrayList getLoadedTables();

}
