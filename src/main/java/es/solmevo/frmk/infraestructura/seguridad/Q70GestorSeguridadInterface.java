package es.solmevo.frmk.infraestructura.seguridad;

import javax.servlet.http.HttpServletRequest;

/**
 * Interfaz para implementar el objeto de conexion con la API de XLNets.
 * 
 */
public interface Q70GestorSeguridadInterface {

	/**
	 * Construye la informacion de seguridad a nivel de aplicacion.
	 */
	Q70InformacionSeguridadAplicacion createSecurityApplicationInfo(
	    String applicationName) throws Q70SeguridadException;

	/**
	 * Destruye la informacion de la sesion.
	 */
	void destroySession(Q70InformacionSeguridadInterface info)
	    throws Q70SeguridadException;

	/**
	 * Inicaliza la informacion de seguridad a nivel de aplicacion.
	 */
	void rebuildAppSecurityInfo(Q70InformacionSeguridadAplicacion info,
	    String infoAplicacion) throws Q70SeguridadException;

	/**
	 * Construye la informacion de seguridad a nivel de sesion del usuario.
	 */
	Q70InformacionSeguridadUsuario createSecurityUserInfo(
	    HttpServletRequest request) throws Q70SeguridadException,
	    Q70LogonException;

	/**
	 * Inicaliza la informacion de seguridad a nivel de sesion del usuario.
	 */
	void rebuildUserSecurityInfo(Q70InformacionSeguridadUsuario info,
	    HttpServletRequest request) throws Q70SeguridadException,
	    Q70LogonException;

	/**
	 * Obtiene el usuario y password para ACCEDER a la BD.
	 */
	String[] getDBUser(Q70InformacionSeguridadUsuario info, String itemId)
	    throws Q70SeguridadException, Q70AuthorizationException,
	    Q70LogonException;

	/**
	 * Comprueba si se tiene autorizacion sobre un item.
	 */
	void checkAuthorization(Q70InformacionSeguridadUsuario info, String item,
	    String funcion) throws Q70SeguridadException,
	    Q70AuthorizationException, Q70LogonException;

	/**
	 * Devuelve el modo de despliegue para un itemId.
	 */
	int getCustomTagDisplayMode(Q70InformacionSeguridadUsuario info,
	    String item) throws Q70SeguridadException;

	/**
	 * Devuelve la informacion de seguridad de la sesion para una clave.
	 */
	Object getSessionSecurityInf(Q70InformacionSeguridadInterface info,
	    String key) throws Q70SeguridadException;

	/**
	 * Obtiene el usuario logado en la session.
	 */
	String getSessionId(Q70InformacionSeguridadInterface info)
	    throws Q70SeguridadException;

	/**
	 * Obtiene la organizacion a la que pertenece el usuario logado en la session.
	 */
	String getSessionOrganization(Q70InformacionSeguridadInterface info)
	    throws Q70SeguridadException;

	/**
	 * Obtiene la entidad a la que pertenece el usuario logado en la session.
	 */
	String getSessionEntity(Q70InformacionSeguridadInterface info)
	    throws Q70SeguridadException;

	/**
	 * Indica si la sesion de seguridad esta inicializada.
	 */
	boolean isInitialized(Q70InformacionSeguridadInterface info);
}
