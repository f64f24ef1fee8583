package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * <p>
 * Excepcion para los errores del sistema de seguridad.
 * <p>
 * Todas las excepciones tienen un codigo en que se agrupan las excepciones y un nivel de gravedad
 * <ul>
 *   <li>Codigos de nivel:
 *   		<ul>
 *   		<li>I - Informativo, notificacion de algo asociado al uso de los objetos en general por generar un comportamiento no esperado.</li>
 *   		<li>C - Error de Configuracion, muchas de las decisiones tomadas en el funcionamiento de los objetos surgen a traves de parametros de otros objetos o clases.
 *   		En el caso de problemas con estos parametros se indicaran con este codigo de nivel</li>
 *   		<li>E - Error, Excepcion debida a errores y problemas en el funcionamiento.</li>
 *   		</ul>
 *   </li>
 *   <li>Codigos funcionales:
 *        <ul>
 *        <li>1 y 2 - Problemas en el uso de parametros en llamadas a metodos o funciones. En el nivel Configuracion, es un error en la llamada a la parametrizacion. En el nivel error y Funcionales la excepcion se debe a parametros incorrectos utilizados en la llamada.</li>
 *   		<li>1XX - Problemas con la informaciónm de seguridad (UP,Certificado o Token)</li>
 *   		<li>2XX - Problemas con temas de autorizacion</li>
 *   		<li>3XX - Problemas con el formato de los objetos de seguridad recibidos.</li>
 *   		<li>4XX- Informes. Problemas con informes de logs </li>
 *   		
 *        </ul>
 *   </li>
 * </ul>
 * 
 * @see Q70Codigos
 * @see Q70Errores
 */

public class Q70SeguridadException extends	Q70FrameworkException {
	
	/**
	 * Defaults kept by the four-argument constructor: a blank level and an empty code.
	 */
	char nivel=' ';
	String codigo="";
	
    /**
     * Constructor de la excepcion
     * @param CLASE clase en la que se seanlo el error
     * @param METODO metodo en el que se señalo el error
     * @param MENSAJE mensaje de error
     */
    public Q70SeguridadException(String CLASE, String METODO, String MENSAJE, Throwable excep)
    {
        // No level or code is set here; getLevel returns ' ' and getCode returns "".
        super("seguridad", CLASE, METODO, MENSAJE, excep);
    }
    
    /**
     * Constructor de la excepcion
     * @param nivel Nivel de esta excepcion ["I","C","E"]
     * @param codigo Codigo funcional de esta excepcion ["1","2","3","4","11","12","13","21","22","23","31","32","33""]
     * @param CLASE clase en la que se seanlo el error
     * @param METODO metodo en el que se señalo el error
     * @param MENSAJE mensaje de error
     * @see Q70Codigos
     * @see Q70Errores
     * 
     */
    public Q70SeguridadException(char nivel, String codigo, String CLASE, String METODO, String MENSAJE, Throwable excep)
    {
        // Level and code are stored as given and are not checked against the I/C/E levels or the
        // listed codes.
        super("seguridad", CLASE, METODO, MENSAJE, excep);
        this.codigo=codigo;
        this.nivel=nivel;
    }
	
    /**
     * Devuelve el nivel de log asignado a la excepcion.
     * @return char Nivel
     */
    public char getLevel()
    {
    	// One of 'I', 'C' or 'E' when set through the six-argument constructor, otherwise ' '.
    	return nivel;
    }
    
	/**
     * Devuelve el código asignado a la excepcion
     * @return String Codigo
     */
    public String getCode()
    {
    	// Functional code grouping: 1XX for credentials, 2XX for authorization, 3XX for format,
    	// 4XX for reports; empty when not set.
    	return codigo;
    }
}
