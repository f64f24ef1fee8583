/*
 * Holds the string constants of the utility layer: category keys naming which utility raised an
 * error, XML element and attribute names, a path separator for XML, the encoding and a marker for
 * environment-sensitive properties. Only XML_PI is derived, and it is built from ENCODING.
 */
package es.solmevo.frmk.infraestructura.utilidades.constantes;

public class Q70UtilidadesConstantes {

    // Generic constants
    public static final String UTILIDADES_CONFIGURADOR = "UTILIDADES_CONFIGURADOR";
    /**
     * Each UTILIDADES_* key equals its own name and is passed as the first argument of
     * createUtilityException; readFile and strExtractString pass UTILIDADES_GENERAL.
     */
    public static final String UTILIDADES_MAPEADOR = "UTILIDADES_MAPEADOR";
    public static final String UTILIDADES_XML = "UTILIDADES_XML";
    public static final String UTILIDADES_GENERAL = "UTILIDADES_GENERAL";
    public static final String UTILIDADES_PROPERTIES = "UTILIDADES_PROPERTIES";
    
    // Tags xml
    public static final String ELEMENTO_LISTA = "lista";
    public static final String ELEMENTO_ESTRUCTURA = "estructura";
    public static final String ELEMENTO_PROPIEDAD = "propiedad";
    public static final String ELEMENTO_MAPAS = "mapas";
    public static final String ELEMENTO_MAPA = "mapa";
    public static final String ELEMENTO_TRANSFERENCIA = "transferencia";
    public static final String ELEMENTO_ORIGEN = "origen";
    public static final String ELEMENTO_DESTINO = "destino";
    
    public static final String ATRIBUTO_NAME = "name";
    public static final String ATRIBUTO_VALUE = "value";
    public static final String ATRIBUTO_NOMBRE = "nombre";
    
    public static final String ATRIBUTO_CONVERSION = "conversion";
    public static final String ATRIBUTO_IGNORAREXCEPCION = "ignorarExcepcion";
    
    public static final String ATRIBUTO_NOMBREORIGENCONTEXTO = "nombreOrigenEnContexto";
    public static final String ATRIBUTO_NOMBREDESTINOCONTEXTO = "nombreDestinoEnContexto";
    
    public static final String ATRIBUTO_REF = "ref";
    
    public static final String ATRIBUTO_TIPOARGUMENTO = "tipoArgumento";
    public static final String ATRIBUTO_NOMBREARGUMENTO = "nombreArgumento";
    public static final String ATRIBUTO_TIPOBEAN = "tipoBean";
    public static final String ATRIBUTO_FICHEROMAPAS = "ficheroMapas";
    
    public static final String ATRIBUTO_LISTACONVERTERS = "ListaConvertersRegistro";
    public static final String ATRIBUTO_CLASECONVERTER = "ClaseConverter";
    public static final String ATRIBUTO_CLASEDESTINO = "ClaseDestino";
    public static final String ATRIBUTO_CONVERTER = "Converter";
    
    /**
     * Joining element names with this separator gives paths such as "mapas/mapa" from
     * ELEMENTO_MAPAS and ELEMENTO_MAPA.
     */
    public static final String SEPARADOR_PATH_XML = "/";
    
    public static final String ENCODING = "ISO-8859-1";
    /**
     * Expands to version="1.0" encoding="ISO-8859-1", which is the body of an XML declaration
     * without the surrounding <?xml and ?>; changing ENCODING changes this string too.
     */
    public static final String XML_PI = "version=\"1.0\" encoding=\"" +ENCODING +"\"";
    public static final String MAPA_TODAS_PROPIEDADES = "todas";
    public static final String INDICADOR_MAP = ".";
    /**
     * When this string is passed as both prefix and suffix, bolIsPreSub accepts "$$$x$$$" and
     * strExtractString reduces it to "x".
     */
    public static final String PROPIEDAD_SENSIBLE_ENTORNO_PREFIX_SUBFIX = "$$$";
    
}
