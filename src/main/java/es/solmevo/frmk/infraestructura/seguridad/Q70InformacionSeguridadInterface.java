package es.solmevo.frmk.infraestructura.seguridad;

/**
 * <p>Interface para la recogida informacion de seguridad.</p> 
 * <p>Depende de la implementacion del producto de seguridad a utilizar. 
 * En el caso de de XLNETS existen dos. Informacion de sesion UP o informacion de aplicacion</p>
 * @see Q70InformacionSeguridadUsuario
 * @see Q70InformacionSeguridadAplicacion
 */
public interface Q70InformacionSeguridadInterface
{
    /**
     * Metodo que recupera informacion de la sesion de seguridad
     * @param key
     * <ul>
     * <li>Todos.
     *     <ul>
     *      <li>1.- APP (Aplicacion)</li>
     *      <li>2.- CDG (Codigo de programa)</li>
     *      <li>3.- LNA (Idioma)</li>
     *      <li>4.- DMA (Dominio autenticacion)</li>
     *      <li>5.- UIN (Identificador interno)</li>
     *      <li>6.- TDM (tabla dominios)</li>
     *      <li>7.- TID (Tipo ID) T->ID externo, I-> ID Interno</li>
     *     </ul> 
     * </li>
     *    
     * 
     * <li>Para LOGON_UP/LOGON_CERT/LOGON_TOKEN
     *     <ul>
     *      <li>1.- UID (ID usuario conectado ) TID=T ID=NIF, TID=I ID=UIN</li>
     *      <li>2.- ROU (ID responsable sobre el que se conecta) Solo si no es el mismo UID</li>
     *      <li>3.- ORG (Organización de conexión)</li>
     *     </ul> 
     * </li>
     *     
     * <li>Para LOGON_APP.
     *     <ul>
     *      <li>1.- NID (Id del n-tier en el que se conecta)</li>
     *     </ul>
     * </li>
     * </ul>
     * @return Informacion encontrada para la clave.
     * @throws Q70SeguridadException Problema recogiendo información.
     */
    public Object getSessionSecurityInf(String key) throws Q70SeguridadException;
}
