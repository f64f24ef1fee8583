package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * <p>Excepcion para todos los errores del proceso de conexion al sistema de seguridad.</p>
*/
public class Q70LogonException extends Q70FrameworkException
{
    /**
     * Constructor de la excepcion
     * @param CLASE clase en la que se seanlo el error
     * @param METODO metodo en el que se señalo el error
     * @param MENSAJE mensaje de error
     */
	public Q70LogonException(String CLASE, String METODO, String MENSAJE, Throwable excep)
    {
        // Logon exceptions are filed under the "seguridad" group, the same one used by
        // Q70SeguridadException.
        super("seguridad", CLASE, METODO, MENSAJE, excep);
    }
    
	/**
	 * The constructor does not set it, so it stays null until setRetPath is called.
	 */
	private String retPath=null;
	public String getRetPath() {
		return retPath;
	}
	public void setRetPath(String retPath) {
		this.retPath = retPath;
	}
	
	
}
