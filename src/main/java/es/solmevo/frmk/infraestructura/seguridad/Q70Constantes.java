package es.solmevo.frmk.infraestructura.seguridad;

/**
 * Constantes del componente de seguridad, es el componente que se integra en el
 * Framework con la API de XLNets.
 * 
 */
public class Q70Constantes {

	/**
	 * Identificador del componente de seguridad.
	 */
	protected static final String ID_COMPONENTE = "seguridad";
	
	/**
	 * String que identifica a la pagina Logon.
	 */
	public static final String URL_LOGON = "redireccionLogon";
	
	/**
	 * String que identifica al cacheo de funciones.
	 */
	public static final String CACHEAR_FUNCIONES = "cachearFuncionesAutorizacion";

	/**
	 * Tag de seguridad de usuario.
	 */
	public static final String SEGURIDAD_USUARIO = "informacionSeguridadUsuario";
	
	/**
	 * Tag de seguridad de aplicacion.
	 */
	public static final String SEGURIDAD_APLICACION = "informacionSeguridadAplicacion";

	/**
	 * Path para buscar en el xml devuelto la informacion de las funciones
	 * autorizadas para ese itemSeguridad.
	 */
	protected static final String PATH_FUNCIONES_AUTORIZACION = "/n38/elementos/elemento[@subtipo='OrganizationalUnit']/parametro[@id='ou']/valor[text()='Funciones']/../../elemento[@subtipo=\"n38itemSeguridad\"]/parametro[@id=\"n38uidobjseguridad\"]/valor";

	/**
	 * Path para comprobar el estado del XML devuelto.
	 */
	protected static final String PATH_CHECK_ERROR = "/n38/error";
	protected static final String PATH_CHECK_WARNING = "/n38/warning";
	protected static final String PATH_CHECK_INFO = "/n38/informacion";
	protected static final String PATH_CODIGO = "/@codigo";
	/**
	 * The leading "//" matches motivo anywhere in the document, not only inside the status block
	 * that was found.
	 */
	protected static final String PATH_MOTIVO = "//motivo/text()";
	/**
	 * getDBUser splits this value on '#' and expects at least three tokens.
	 */
	protected static final String PATH_DB_USER_PASS = "//elemento/parametro[@id='n38cadescripcion']/valor/text()";

	/**
	 * Path para buscar en el xml devuelto por XLNets, los datos que tienen que
	 * ver con la session de usuario.
	 */
	protected static final String SESSION = "/n38/elementos/elemento[@subtipo='N38Sesion']";

	/**
	 * Chars para mensajes de informacion, advertencia y error.
	 */
	protected static final char ERROR = 'E';
	/**
	 * checkResult stores these in tipo according to which status block is present.
	 */
	protected static final char INFO = 'I';
	protected static final char WARNING = 'W';

	/**
	 * Propiedades de usuario de la sesion.
	 */
	protected static final String USUARIO = "n38uidsesion";
	/**
	 * These are session keys passed to getSessionSecurityInf. Each value is read as a Vector whose
	 * first element is the String.
	 */
	protected static final String DEPARTAMENTO = "n38orgunituid";
	protected static final String ENTIDAD = "n38grupoorganicouid";

	/**
	 * String representando el valor correspondiente
	 */
	protected static final String RUTAVALOR = "/n38/elementos/elemento[@subtipo='N38Sesion']/parametro[@id='?']/valor";

}
