/*
 * Collects the Spanish error messages of the utility layer, grouped under the same categories as
 * the UTILIDADES_* keys in Q70UtilidadesConstantes. Each message goes as the strError argument of
 * createUtilityException: readFile uses the two file messages, and strExtractString uses the
 * arguments message.
 */
package es.solmevo.frmk.infraestructura.utilidades.excepciones;

public class Q70UtilidadesErrores {
    
    // UTILIDADES_CONFIGURADOR
    public final static String UTILIDADES_CONFIGURADOR_FICHERO_EXISTE = "No se encuentra el fichero de configuración";
    /**
     * Mixing final static and static final changes nothing; both orders declare the same
     * compile-time constants.
     */
    public final static String UTILIDADES_CONFIGURADOR_FICHERO_VALIDADO = "El fichero de configuración no está bien formado";
    public static final String UTILIDADES_CONFIGURADOR_ARGUMENTO_INCORRECTO = "Se ha encontrado un argumento incorrecto al generar configuración";
    
    // UTILIDADES_MAPEADOR
    public final static String UTILIDADES_MAPEADOR_GENERICO = "Error genérico de utilidades mapeador";
    public static final String UTILIDADES_MAPEADOR_PROPIEDAD_NO_MAPEADA = "No se pudo mapear la propiedad";
    public static final String UTILIDADES_MAPEADOR_ARGUMENTO_ADAPTADOR_INVOCACION = "El número de objectos del Q70ArgumentoAdaptadorInvocacion no coincide con el número de nombres";
    public static final String UTILIDADES_MAPEADOR_ARGUMENTO_NO_EXISTE = "Error argumento no existe en el adaptador invocación";
    public static final String UTILIDADES_MAPEADOR_CONVERTER_NO_EXISTE = "La clase converter no existe";
    /**
     * There are two null-argument messages; the one further down also covers mapping arguments
     * that differ from what is expected.
     */
    public static final String UTILIDADES_MAPEADOR_ARGUMENTOS_MAPEO = "Los argumentos del mapeo no pueden ser null";
    public static final String UTILIDADES_MAPEADOR_CONFIGURACION = "No se ha podido configurar el Gestor Mapeador";
    public static final String UTILIDADES_MAPEADOR_ARGUMENTOS_MAPEO_INCORRECTOS = "Los argumentos del mapeo no pueden ser null o diferentes de lo esperado";
    public static final String UTILIDADES_MAPEADOR_PONER_DESTINO_PROPIEDAD = "No se a podido poner el valor de la propiedad en el contexto destino";
    public static final String UTILIDADES_MAPEADOR_ERROR_CONVERSION = "Error en la conversion";
    
    // UTILIDADES_XML
    public final static String UTILIDADES_XML = "Error genérico de utilidades xml";
    /**
     * The XML messages are split by operation (XPath, serialization, parsing, XSL parsing, node
     * insertion, document creation), so the message alone tells which step failed.
     */
    public static final String UTILIDADES_XML_XPATH = "Error de xml utilizando xpath";
    public static final String UTILIDADES_XML_SERIALIZACION = "Error de xml utilizando serializacion";
    public static final String UTILIDADES_XML_PARSEO = "Error de xml de parseo";
    public static final String UTILIDADES_XML_PARSEO_XSL = "Error de xml de parseo xsl";
    public static final String UTILIDADES_XML_ANADIR_NODO = "Error de xml añadir nodo con xpath";
    public static final String UTILIDADES_XML_CREAR_DOCUMENTO = "Error de xml crear documento xml";
    
    // UTILIDADES_GENERALES
    public final static String UTILIDADES_GENERALES = "Error genérico de utilidades generales";
    /**
     * readFile uses this message for FileNotFoundException and the next one for any other
     * IOException raised while reading.
     */
    public final static String UTILIDADES_GENERALES_FICHERO_EXISTE = "No se encuentra el fichero";
    public final static String UTILIDADES_GENERALES_LECTURA_FICHERO = "No se ha podido leer el fichero";
    /**
     * strExtractString uses this message when strIn, strPrefix or strSubfix is null.
     */
    public final static String UTILIDADES_GENERALES_ARGUMENTOS = "Todos o alguno de los argumentos de la función son incorrectos";
    
    // UTILIDADES_PROPERTIES
    public final static String UTILIDADES_PROPERTIES_NO_EXISTE_FICHERO = "No se encuentra el fichero de properties";
    /**
     * The two properties messages distinguish a missing file from a missing key in a file that was
     * found.
     */
    public final static String UTILIDADES_PROPERTIES_NO_EXISTE_PROPIEDAD = "No se encuentra la propiedad en el fichero de properties";
    
}
