package es.solmevo.frmk.infraestructura.utilidades.configurador;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.general.Q70UtilidadesGenerales;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>Clase correspondiente al manejo del parser para realización de las
 * acciones sobre los objetos, configurados según el xml de configuración
 * utilizado en el proyecto.
 *
 */
public class Q70ManejadorBaseConfiguracion extends DefaultHandler {
	/**
	 * Objeto sobre el que se invoca la operación que se desea realizar.
	 */
	Q70Configurable objComponente = null;
	
	/**
	 * Nivel actual del documento.
	 */
	String strNivel = "";
	
	/**
	 * Direccion actual del documento XML.
	 */
	String strPath = "";
	
	/** Pila que almacena las listas recorridas.*/
	ArrayList arryPilaLIFOLista = new ArrayList();
	
	/** Pila que almacena las estructuras recorridas.*/
	ArrayList arryPilaLIFOEstructura = new ArrayList();
	
	/** Pila que almacena las propiedades recorridas.*/
	ArrayList arryPilaLIFOPropiedad = new ArrayList();
	
	/** Objeto de traza.*/
	private static Q70Traza clsTraza = Q70Traza.getSingleton();
	
	/**
     * Indica si las propiedades se evaluan, junto con sus pre/sufijos para
     * realizar desreferenciación (true) o no se evaluan.
     */
    private boolean aplicarIndireccion = true;
	
    /**
     * Constructor.
     */
    public Q70ManejadorBaseConfiguracion() {
        // objComponente stays null here, and every document callback dereferences it, so it must
        // be assigned before parsing.
        super();
    }

    /**
     * Constructor.
     * @param objComponente Objeto Configurable que va a ser tratado.
     */
    public Q70ManejadorBaseConfiguracion(Q70Configurable objComponente) {
        super();
        this.objComponente = objComponente;
    }

    /**
     * Constructor.
     * @param objComponente Objeto Configurable que va a ser tratado.
     * @param aplicarIndireccion Indica si se aplican las reglas de
     * desreferenciación a las propiedades.
     */
    public Q70ManejadorBaseConfiguracion(
    		Q70Configurable objComponente, boolean aplicarIndireccion) {
        // The flag is assigned after the chained call, which only sets the component.
        this(objComponente);
        this.aplicarIndireccion = aplicarIndireccion;
    }

    /**
     * Notifica al objeto configurable el inicio de la configuración.
     * 
     * @throws org.xml.sax.SAXException Excepcion sobre el manejo de SAX
     */
    public void startDocument() throws SAXException {
        // The start and end of the document map one-to-one onto beginConfiguration and
        // endConfiguration.
        objComponente.beginConfiguration();
    }

    /**
     * Notifica al objeto configurable el fin de la configuración.
     * 
     * @throws org.xml.sax.SAXException Excepcion sobre el manejo de SAX
     */
    public void endDocument() throws SAXException {
        objComponente.endConfiguration();
    }

    /**
     * Lleva a cabo la operación determinada al inicio de tratamiento de
     * un conjunto del xml.
     * 
     * @param nameSpaceURI es el nombre de la URI del espacio de nombres.
     * @param localName es el nombre local del documento en uso.
     * @param qName es el qName.
     * @param attrs es el conjunto de atributos en uso.
     * @throws org.xml.sax.SAXException Excepcion sobre el manejo de SAX
     */
    public void startElement(String nameSpaceURI,
        String localName, String qName, Attributes attrs)
        throws SAXException {

        // Element names are matched ignoring case, and any other element is ignored without
        // changing level or path. For example, lista A > estructura B > propiedad C gives level
        // "/lista/estructura/propiedad" and path "/A/B/C".
        if (qName.equalsIgnoreCase("lista")) {
            strNivel += "/" + "lista";
            String strTmp = attrs.getValue("name");
            strPath += "/" + strTmp;
            // Each kind has its own stack, so the closing tag can recover the name that was
            // appended to strPath. endElement takes this name's length, so every element needs a
            // name attribute.
            arryPilaLIFOLista.add(strTmp);

            objComponente.beginList(
                strTmp, strNivel, strPath);
        } else if (qName.equalsIgnoreCase("estructura")) {
            strNivel += "/" + "estructura";
            String strTmp = attrs.getValue("name");
            strPath += "/" + strTmp;
            arryPilaLIFOEstructura.add(strTmp);

            objComponente.beginStructure(
               strTmp, strNivel, strPath);
        } else if (qName.equalsIgnoreCase("propiedad")) {
            strNivel += "/" + "propiedad";
            String strTmp = attrs.getValue("name");
            strPath += "/" + strTmp;
            String strValor = attrs.getValue("value");
            arryPilaLIFOPropiedad.add(strTmp);

            // A value marked with $$$ at both ends is replaced by a global property. The property
            // name is the text strExtractString returns for those markers, and an application
            // property of ID_COMPONENTE is tried when the global one is null.
            if (aplicarIndireccion) {
	            try {
	                if(Q70UtilidadesGenerales.bolIsPreSub(
	                		strValor,"$$$",
                            "$$$")) {
	                	String strValorTmp=strValor;
	                	strValor = Q70GestorArranqueConfiguracion.getGlobalProperty(
	                			Q70UtilidadesGenerales.strExtractString(strValorTmp,
	                					"$$$",
	                					"$$$"));
                        if (strValor == null) {
                            strValor = 
                                Q70GestorArranqueConfiguracion.getApplicationProperty(
                                    Q70GestorArranqueConfiguracion.ID_COMPONENTE,
                                    null,
                                    Q70UtilidadesGenerales.strExtractString(strValorTmp,
                                        "$$$",
                                        "$$$"));
                            
                         }
	                }
	            } catch (Exception e) {
                    // On any failure the value falls back to the extracted name, or stays raw if
                    // extraction also fails. The error is traced at ERROR. While the tracer itself
                    // is being configured for the first time its log is still null, so
                    // isTraceActive prints its stderr notice instead.
                    try {
                        strValor = Q70UtilidadesGenerales.strExtractString(strValor,
                            "$$$",
                            "$$$");
                    } catch (Q70UtilidadesExcepcion ignore) {
                    	//ignore esta excepcion
                    }
                    if (clsTraza.isTraceActive()) {
                        clsTraza.trace(
                            Q70Configurador.COMPONENTE,
	                        Q70TraceLevel.ERROR,
	                        e.getMessage());
                    }
	            }
            }

            // The value passed here may be null if the value attribute is absent.
            objComponente.beginProperty(
                strTmp, strValor, strNivel, strPath);
        }
    }

    /**
     * Lleva a cabo la operación determinada al fin de tratamiento de
     * un conjunto del xml.
     *
     * @param nameSpaceURI es el nombre de la URI del espacio de nombres.
     * @param localName es el nombre local del documento en uso.
     * @param qName es el qName.
     * @throws org.xml.sax.SAXException Excepcion sobre el manejo de SAX
     */
    public void endElement(String nameSpaceURI,
        String localName, String qName)
        throws SAXException {

        // Callbacks receive the level and path as they were in startElement, before trimming. The
        // level loses the kind name plus one for the "/". The path loses the popped name plus one,
        // so "/A/B/C" becomes "/A/B".
        if (qName.equalsIgnoreCase("lista")) {
            int intCount = this.arryPilaLIFOLista.size();
            // SAX calls endElement only for an open element of the same name, so the matching
            // stack is not empty here.
            objComponente.endList(
                (String) this.arryPilaLIFOLista.get(intCount - 1),
                strNivel, strPath);

            strNivel = strNivel.substring(0, strNivel.length() - ("lista".length() + 1));
            strPath = strPath.substring(
                0, strPath.length() - ( ((String) this.arryPilaLIFOLista.get(intCount - 1)).length() + 1));
            this.arryPilaLIFOLista.remove(intCount - 1);
        } else if (qName.equalsIgnoreCase("estructura")) {
            int intCount = this.arryPilaLIFOEstructura.size();
            objComponente.endStructure(
                (String) this.arryPilaLIFOEstructura.get(intCount - 1),
                strNivel, strPath);

            strNivel = strNivel.substring(0, strNivel.length() - ("estructura".length() + 1));
            strPath = strPath.substring(
                0, strPath.length() - ( ((String) this.arryPilaLIFOEstructura.get(intCount - 1)).length() + 1));
            this.arryPilaLIFOEstructura.remove(intCount - 1);
        } else if (qName.equalsIgnoreCase("propiedad")) {
            int intCount = this.arryPilaLIFOPropiedad.size();
            objComponente.endProperty(
                (String) this.arryPilaLIFOPropiedad.get(intCount - 1),
                strNivel, strPath);

            strNivel = strNivel.substring(0, strNivel.length() - ("propiedad".length() + 1));
            strPath = strPath.substring(
                0, strPath.length() - ( ((String) this.arryPilaLIFOPropiedad.get(intCount - 1)).length() + 1));
            this.arryPilaLIFOPropiedad.remove(intCount - 1);
        }
    }
}
