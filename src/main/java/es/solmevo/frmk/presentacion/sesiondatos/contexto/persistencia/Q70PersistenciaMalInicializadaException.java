package es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Esta clase se debe lanzar en caso de que no se haya configurado o
 * inicializado un recurso de persistencia correctamente
 */
public class Q70PersistenciaMalInicializadaException extends Q70FrameworkException	{
	/**
	 * Constructor
	 * @param idComponente identificador del componente donde se ha producido el error
	 * @param strMensaje mensaje descriptivo de error
	 * @param strDetalle string con informaci&oacute;n que se pueda
	 *                   obtener previamente al momento en el cual se produce
	 *                   la excepci&oacute;n
	 * @param strSolucion string indicando el motivo probable del fallo
	 * @param exceptionUpper excepci&oacute;n origen de &eacute;sta
	 */
	public Q70PersistenciaMalInicializadaException ( String idComponente, 
                                        						  String strMensaje, 
                                        						  String strDetalle, 
                                        						  String strSolucion, 
                                        						  Throwable exceptionUpper ) {
         // All five values are handed to Q70FrameworkException, and this class adds no state of
         // its own. Callers can catch it apart from other framework errors and still read the
         // component id, message, detail, solution and cause.
         super( idComponente, strMensaje, strDetalle, strSolucion, exceptionUpper );
	}
}
