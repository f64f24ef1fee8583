package es.solmevo.frmk.infraestructura.tablas;

/**
 * <p>
 * Contiene una descripción de las posibles constantes que ser&aacute;n utilizadas a lo largo de las
 * clases Q70Configurador, Q70Tabla, Q70Catalogo, Q70GestorTablasBasico que forman el subm&oacute;dulo de <b>Tablas</b>.
 * </p>
 */
public class Q70Constantes {

	// Constantes de mensajes de error
	protected static final String ERROR_CATALOGO = "error_catalogo";
	protected static final String ERROR_CARGA = "error_carga";
	protected static final String ERROR_CREACION_TABLA = "error_creacion_tabla";
	protected static final String ERROR_CREACION_INDICE = "error_creacion_indice";
	protected static final String ERROR_PREINSERTAR = "error_preinsertar";
	protected static final String ERROR_INSERTAR = "error_insertar";
	protected static final String ERROR_BORRAR = "error_borrar";
	protected static final String ERROR_SELECCION = "error_seleccion";
	protected static final String ERROR_SELECCION_EXT = "error_seleccion_ext";
	protected static final String ERROR_SELECCION_INT = "error_seleccion_int";
	protected static final String ERROR_RESULTADO = "error_resultado";
	protected static final String ERROR_POOL = "error_pool";

	// Constantes de severidad del servicio de log
	protected static final String SEVER_ALTA = "alta";
	protected static final String SEVER_NORMAL = "normal";
	protected static final String SEVER_BAJA = "baja";

	// Constantes auxiliares
	protected static final String cierto = "true";

	// Constantes para los datos de conexion con HSQL
	protected static final String urlHsql				= "jdbc:HypersonicSQL:.";
	protected static final String userHsql				= "sa";
	protected static final String passwdHsql				= "";
	protected static final String drvHsql				= "org.hsql.jdbcDriver";

	//constantes relativas a la creación y funcionamiento de la tabla
	protected static final String nomDynaBean = "foo";

	//constantes relativas a los códigos de multilenguaje
	public static final String MULTILENGUAJE_HORIZONTAL = "multilenguajeHorizontal";
	/**
	 * Compared with the content of the nested list element in the configuration file. Any other
	 * value is stored as the type, but no locale map is built for it.
	 */
	public static final String MULTILENGUAJE_VERTICAL = "multilenguajeVertical";

	//constantes de tipo de relación
	protected  static final String in = "internal";
	protected static final String ex = "external";


	//strings para la recopilación de datos a partir de un fichero XML
	public static final String ALIAS = "alias";
 	/**
 	 * ALIAS is both a configuration property name and a key of Q70Tabla.getInfoTable. Renaming it
 	 * changes both the file format and the map keys.
 	 */
 	public static final String MULTILENGUAJE = "multilanguage";
 	public static final String LOCALES_CODIGO = "localesCodigo";
 	public static final String COLUMNA_LENGUAJE = "columnaLenguaje";
 	public static final String GRUPO_LOCALES_COLUMNA = "grupoLocalesColumnas";
 	public static final String I18N = "internacionalizacion";
 	public static final String CODIGO = "codigo";
 	public static final String LITERAL = "literal";
 	public static final String TIPO_CODIGO = "tipoCodigo";
 	public static final String CARGAR_AL_INICIO = "cargarAlInicio";
 	public static final String EN_MEMORIA = "enMem";
 	public static final String INDICES    = "indices";
 	public static final String CARGADA = "cargada";
 	public static final String DATASOURCE = "datasource";
 	public static final String NOMBRE_COLUMNA = "nombreColumna";
 	public static final String IDIOMAS = "idiomas";
 	public static final String TIPO_IDIOMAS = "tipo";
 	/**
 	 * Component identifier attached to every Q70GestorTablasException.
 	 */
 	public static final String ID_COMPONENTE = "TBLCOD";

 	// String de la propiedad de tamaño máximo del pool de conexiones de HSQL
 	public static final String TAM_MAX_POOLHSQL = "maxPoolHSQL";
 	// String de la propiedad de tamaño mínimo del pool de conexiones de HSQL
 	public static final String TAM_MIN_POOLHSQL = "minPoolHSQL";
 	// String de la propiedad de timeout del pool de conexiones de HSQL
 	public static final String TIMEOUT_POOLHSQL = "timeoutPoolHSQL";

 	// Constantes de tamaño y timeout del pool de HSQL
 	public static final int TAMANO_MAX_POOLHSQL = 100;
 	/**
 	 * Numeric values paired with the three pool property names above. The configured values are
 	 * held in Q70Catalogo, which keeps -1 when a property is absent.
 	 */
 	public static final int TAMANO_MIN_POOLHSQL = 1;
 	public static final int TIEMPO_TIMEOUT_POOLHSQL = 25000;

}
