package es.solmevo.frmk.infraestructura.utilidades.configurador;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70GenerarUtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>Gestiona la configuración de una instancia de Q70Configurable, usando
 * para ello un objeto Q70ManejadorBaseConfiguracion y un parser.
 * 
 */
public class Q70Configurador {
	
	/** Objeto configurador sobre el que se realizará la generación */
    private Q70Configurable objComponente = null;
    
    /** Fichero donde se tiene la configuración */
    private String strFichero = null;
    
    /** Texto que contiene la configuración en XML*/
    private StringBuffer bufTextoXML = null;
    
    /** Fichero XML donde se tiene la configuración */
    private File filFicheroXML = null;
    
    /** Stream de entrada donde se tiene la configuración XML. */
    private InputStream inputStreamXML = null;

    /** Constante COMPONENTE. */
    protected static final String COMPONENTE = "Q70Configurador";
    
    /**
     * Indica si las propiedades se evaluan, junto con sus pre/sufijos para
     * realizar desreferenciación (true) o no se evaluan.
     */
    private boolean aplicarIndireccion = true;

    /**
     * Constructor por defecto. No inicializa el objeto configurador ni el
     * fichero donde está la configuración.
     */
    public Q70Configurador() {
        super();
    }

    /**
     * Constructor. Inicializa el objeto configurador (que implementa
     * {@link Q70Configurable}) y el nombre del fichero donde se
     * tiene la configuración XML.
     * @param objComponente Objeto implementador de Configurable.
     * @param strFichero Nombre del fichero donde se tiene la configuración XML.
     */
    public Q70Configurador(
            Q70Configurable objComponente, String strFichero) {
        // Constructors set only one source and setters do not clear the others. If several are
        // set, generateConfiguration() picks them in this order: text, File, file name, stream.
        this.objComponente = objComponente;
        this.strFichero = strFichero;
    }

    /**
     * Constructor. Inicializa el objeto configurador (que implementa
     * {@link Q70Configurable}) y el texto donde se tiene
     * la configuración XML.
     * @param objComponente Objeto implementador de Configurable.
     * @param bufTextoXML Texto donde se tiene la configuración XML.
     */
    public Q70Configurador(
    		Q70Configurable objComponente, StringBuffer bufTextoXML) {
        this.objComponente = objComponente;
        this.bufTextoXML = bufTextoXML;
    }
    
    /**
     * Constructor. Inicializa el objeto configurador (que implementa
     * {@link Q70Configurable}) y el fichero donde se tiene la configuración
     * XML.
     * @param objComponente Objeto implementador de Configurable.
     * @param filFicheroXML Objeto donde se tiene la configuración XML.
     */
    public Q70Configurador(
    		Q70Configurable objComponente, File filFicheroXML) {
        this.objComponente = objComponente;
        this.filFicheroXML = filFicheroXML;        
    }

    /**
     * Constructor. Inicializa el objeto configurador (que implementa
     * {@link Q70Configurable}) y el stream donde se
     * tiene la configuración XML.
     * @param objComponente Objeto implementador de Configurable.
     * @param inputStreamXML Stream donde se tiene la configuración XML.
     */
    public Q70Configurador(
    		Q70Configurable objComponente, InputStream inputStreamXML) {
        this.objComponente = objComponente;
        this.inputStreamXML = inputStreamXML;
    }
    
    /**
     * Constructor. Inicializa el objeto configurador (que implementa
     * {@link Q70Configurable}) y el stream donde se
     * tiene la configuración XML.
     * @param objComponente Objeto implementador de Configurable.
     * @param inputStreamXML Stream donde se tiene la configuración XML.
     * @param aplicarIndireccion Si es true, las propiedades aplican las
     * reglas de desreferenciación.
     */
    public Q70Configurador(
    		Q70Configurable objComponente,
    		InputStream inputStreamXML, boolean aplicarIndireccion) {
    	
        // The indirection flag defaults to true, and only this constructor can turn it off.
        this(objComponente, inputStreamXML);
        this.aplicarIndireccion = aplicarIndireccion;
    }

    /**
     * Actualiza el objeto configurador (que implementa
     * {@link Q70Configurable}).
     * @param objComponente Objeto implementador de Configurable.
     */
    public void setObjComponent(Q70Configurable objComponente) {
        this.objComponente = objComponente;
    }

    /**
     * Actualiza el nombre del fichero donde se
     * tiene la configuración XML.
     * @param strFichero Nombre del fichero donde se tiene la configuración XML.
     */
    public void setStrFile(String strFichero) {
        // This does not clear the other sources, so a text or File that is already set still takes
        // precedence over this name.
        this.strFichero = strFichero;
    }

    /**
     * Actualiza el texto donde se
     * tiene la configuración XML.
     * @param bufTextoXML Texto donde se tiene la configuración XML.
     */
    public void setBufTextXML(StringBuffer bufTextoXML) {
        this.bufTextoXML = bufTextoXML;
    }

    /**
     * Actualiza el fichero donde se
     * tiene la configuración XML.
     * @param filFicheroXML Fichero donde se tiene la configuración XML.
     */
    public void setFilFileXML(File filFicheroXML) {
        this.filFicheroXML = filFicheroXML;
    }
    
    /**
     * Actualiza el stream donde se
     * tiene la configuración XML.
     * @param inputStreamXML Stream donde se tiene la configuración XML.
     */
    public void setInputStreamXML(InputStream inputStreamXML) {
        this.inputStreamXML = inputStreamXML;
    }
    
    /**
     * Lleva a cabo la generación de configuración pasada por parámetro.
     * 
     * @param objComponente Objeto a configurar
     * @param strFichero Fichero de la configuración
     * @throws Q70UtilidadesExcepcion Excepción sobre el procesamiento
     */
    public void generateConfiguration(
    		Q70Configurable objComponente, String strFichero) 
    				throws Q70UtilidadesExcepcion {
        this.objComponente = objComponente;
        // Clearing must happen before the new source is assigned. Otherwise the source just given
        // would be wiped, or an older, higher-priority source would be parsed instead.
        limpiarOrigenes();
        this.strFichero = strFichero;

        generateConfiguration();
    }

    /**
     * Lleva a cabo la generación de configuración pasada por parámetro.
     * 
     * @param objComponente Objeto a configurar
     * @param bufTextoXML  Texto con la configuración
     * @throws Q70UtilidadesExcepcion Excepción sobre el procesamiento
     */
    public void generateConfiguration(
    		Q70Configurable objComponente, StringBuffer bufTextoXML) 
    				throws Q70UtilidadesExcepcion {
        this.objComponente = objComponente;
        limpiarOrigenes();
        this.bufTextoXML = bufTextoXML;

        generateConfiguration();
    }
    
    /**
     * Lleva a cabo la generación de configuración pasada por parámetro.
     * 
     * @param objComponente Objeto a configurar
     * @param filFicheroXML Fichero de la configuración
     * @throws Q70UtilidadesExcepcion Excepción sobre el procesamiento
     */
    public void generateConfiguration(
    		Q70Configurable objComponente, File filFicheroXML) 
    				throws Q70UtilidadesExcepcion {
        this.objComponente = objComponente;
        limpiarOrigenes();
        this.filFicheroXML = filFicheroXML;

        generateConfiguration();
    }

    /**
     * Lleva a cabo la generación de configuración pasada por parámetro.
     * 
     * @param objComponente Objeto a configurar
     * @param inputStreamXML Stream de la configuración
     * @throws Q70UtilidadesExcepcion Excepción sobre el procesamiento
     */
    public void generateConfiguration(
    		Q70Configurable objComponente, InputStream inputStreamXML)
                throws Q70UtilidadesExcepcion {
        this.objComponente = objComponente;
        limpiarOrigenes();
        this.inputStreamXML = inputStreamXML;

        generateConfiguration();
    }

    /**
     * Olvida el origen de la configuración de una llamada anterior: cada
     * generación usa el origen que se le da.
     */
    private void limpiarOrigenes() {
        // The component and the indirection flag are not reset, so they carry over between calls.
        this.strFichero = null;
        this.bufTextoXML = null;
        this.filFicheroXML = null;
        this.inputStreamXML = null;
    }

    /**
     * Lleva a cabo la generación de configuración, dado un objeto, un
     * fichero de configuración y un manejador de configuración.
     * 
     * @throws Q70UtilidadesExcepcion Excepción sobre el procesamiento
     */
    public void generateConfiguration() throws Q70UtilidadesExcepcion {
    	
        // A new handler is created per call, so its level, path and name stacks always start empty
        // for each document.
        SAXParserFactory factorySaxparser = SAXParserFactory.newInstance();
        Q70ManejadorBaseConfiguracion manejadorBaseConfiguracion =
            new Q70ManejadorBaseConfiguracion(this.objComponente, this.aplicarIndireccion);
        // setFeature may reject a feature. A SAXNotRecognizedException or SAXNotSupportedException
        // ends up in the SAXException branch, and a ParserConfigurationException ends up in its
        // own branch.
        try {
            // Evita la resolución de entidades externas
            factorySaxparser.setFeature(
                "http://xml.org/sax/features/external-general-entities", false);
            factorySaxparser.setFeature(
                "http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxparser = factorySaxparser.newSAXParser();

            // If no source is set, nothing is parsed. No Q70Configurable callback runs, not even
            // beginConfiguration, and no exception is thrown.
            if (this.bufTextoXML != null) {
                StringReader sr =
                    new StringReader(this.bufTextoXML.toString());
                saxparser.parse(
                    new InputSource(sr), manejadorBaseConfiguracion);
            } else if (this.filFicheroXML != null) {
            	saxparser.parse(this.filFicheroXML, manejadorBaseConfiguracion);
            } else if (this.strFichero != null) {
                // The name is opened as a filesystem path, relative to the working directory, not
                // as a classpath resource.
                saxparser.parse(new File(this.strFichero), manejadorBaseConfiguracion);
            } else if (this.inputStreamXML != null) {
                saxparser.parse(inputStreamXML, manejadorBaseConfiguracion);
            }
        } catch (IOException excepcionIO) {
            // Every IOException, not only a missing file, is reported with this message.
            throw Q70GenerarUtilidadesExcepcion.createUtilityException(
                "UTILIDADES_CONFIGURADOR", Q70Configurador.COMPONENTE,
                "generarConfiguracion()",
                "No se encuentra el fichero de configuración",
                excepcionIO);
        } catch (IllegalArgumentException excepcionIllegard) {
            // SAXParser.parse rejects null arguments with IllegalArgumentException.
            throw Q70GenerarUtilidadesExcepcion.createUtilityException(
                "UTILIDADES_CONFIGURADOR", Q70Configurador.COMPONENTE,
                "generarConfiguracion()",
                "Se ha encontrado un argumento incorrecto "
                    + "al generar configuración",
                excepcionIllegard);
        } catch (SAXException excepcionSax) {
            // This covers malformed XML and also any SAXException raised from the handler
            // callbacks.
            throw Q70GenerarUtilidadesExcepcion.createUtilityException(
                "UTILIDADES_CONFIGURADOR", Q70Configurador.COMPONENTE,
                "generarConfiguracion()",
                "El fichero de configuración no está bien formado",
                excepcionSax);
        } catch (ParserConfigurationException excepcionParserConfiguration) {
            // Raised when the factory cannot provide a parser with the requested features.
            throw Q70GenerarUtilidadesExcepcion.createUtilityException(
                "UTILIDADES_CONFIGURADOR", Q70Configurador.COMPONENTE,
                "generarConfiguracion()",
                "La clase converter no existe",
                excepcionParserConfiguration);
        }
    }
}
