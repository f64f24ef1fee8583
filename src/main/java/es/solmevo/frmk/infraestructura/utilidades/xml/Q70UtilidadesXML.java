/*
 * Static helpers for XML work on the DOM: they parse strings, files and streams into Documents,
 * run XPath lookups, add nodes, serialize a document back to text, apply XSL stylesheets, and
 * escape or unescape the five predefined entities. No state is shared between calls, and each call
 * builds its own parser or transformer factory. Library exceptions are wrapped in
 * Q70UtilidadesExcepcion, except in stringToDocumentGE and the boolean and attribute lookups. A
 * typical round trip is: stringToDocument or getDocumentXMLPath, then the search or put methods,
 * then documentToString or a transform.
 */
package es.solmevo.frmk.infraestructura.utilidades.xml;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70GenerarUtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds only static methods and has no fields, so calls from different threads share nothing held
 * by this class.
 */
public class Q70UtilidadesXML {
	
//Diferentes opciones para acceder a los campos de un documento xml
	
	public static String searchDomString(final Node domNode, final String xpath) throws Q70UtilidadesExcepcion {
		
        // Returns the value of the first node matched, so the XPath should select a text node or
        // an attribute. For example, "/a/@id" on <a id="7"/> gives "7". DOM gives a null value for
        // element nodes, so selecting an element returns null.
        String sRespuesta = "";
        try {
        	NodeList listNode = XPathAPI.selectNodeList(domNode,xpath);
        	// When nothing matches, the result is the empty string rather than null.
        	if (listNode.getLength() != 0) {
        		sRespuesta = listNode.item(0).getNodeValue();
        	} else {
        		sRespuesta = "";
        	}	

        } catch (TransformerException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "searchDomString()", "Error de xml utilizando xpath", e);
        }
        return sRespuesta;
 	
	}
	
	/**
	 * Collects the value of the first child of each matched node, in document order. For
	 * <l><i>x</i><i/></l> and "/l/i", the result is ["x", ""]. Only the first child is read, so
	 * mixed content such as <i>a<b/>c</i> yields just "a".
	 */
	public static Vector searchDomVector(final Node domNode, final String xpath) throws Q70UtilidadesExcepcion {
		
		Vector vResultado = null;
        try {
        	NodeList listNode = XPathAPI.selectNodeList(domNode,xpath);
        	if (listNode.getLength() != 0) {
        		String sRespuesta="";
        		vResultado=new Vector();
        		for (int i=0 ; i<listNode.getLength();i++) {
                	// A matched node with no children contributes an empty string, so the vector
                	// size always equals the match count.
                	if (listNode.item(i).hasChildNodes()){
                		sRespuesta = listNode.item(i).getFirstChild().getNodeValue();
                	} else {
                		sRespuesta="";
                	}
        			vResultado.add(sRespuesta);
        		}
        	} else {
        		// No match gives an empty Vector, never null, so callers can iterate without a
        		// null check.
        		vResultado=new Vector();
        	}	

        } catch (TransformerException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "searchDomVector()", "Error de xml utilizando xpath", e);
        }
        return vResultado;
 	
	}

	/**
	 * Returns the library's NodeList as is, so callers can read node types, names and attributes
	 * that the String and Vector variants drop.
	 */
	public static NodeList searchDomNodeList(final Node domNode, final String xpath) throws Q70UtilidadesExcepcion {
		
        NodeList listNode = null;
        try {
        	listNode = XPathAPI.selectNodeList(domNode, xpath);

        } catch (TransformerException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "searchDomNodeList()", "Error de xml utilizando xpath", e);
        }
        return listNode;
	}
	
	public static Node searchDomNode(final Node domNode, final String xpath) throws Q70UtilidadesExcepcion {
		
        Node nodo = null;
        try {
        	// Returns the first matching node in document order, or null when nothing matches.
        	// This null is what putNodeValue and addNodeDocumentXPath rely on failing.
        	nodo = XPathAPI.selectSingleNode(domNode,xpath);
        } catch (TransformerException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "searchDomNode()", "Error de xml utilizando xpath", e);
        }
        return nodo;
 	
	}
	
	public static String documentToString(final Document docSalida) throws Q70UtilidadesExcepcion {
        OutputFormat format = null;
        StringWriter writer = null;
        XMLSerializer serial = null; 
        String sSalida=null;
        try {
        	// Merges adjacent text nodes and removes empty ones under the root before writing, so
        	// the output text is not split.
        	docSalida.getDocumentElement().normalize();
        	//Serializo el objeto para conseguir pasarlo a una String
        	format = new OutputFormat (docSalida); 
        	// Whitespace is not preserved, so the serializer may reformat whitespace-only text.
        	format.setPreserveSpace(false);
        	format.setEncoding("ISO-8859-1");
        	writer = new StringWriter (); 
        	serial = new XMLSerializer (writer,format);
        	serial.asDOMSerializer(); 
        	// Only the document element is serialized. Nodes that are siblings of the root, such
        	// as the processing instruction appended by stringToDocument, are not written.
        	serial.serialize(docSalida.getDocumentElement());
        	sSalida=writer.toString();
        	
        } catch (IOException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "documentToString()", "Error de xml utilizando serializacion", e);
        }
        return sSalida;

	}

	public static Document stringToDocument(final String docSalida) throws Q70UtilidadesExcepcion {
        DocumentBuilderFactory factory = null;
        DocumentBuilder builder = null;
        StringReader strReader = null;
        Document objSalida=null;
        try {
        	factory = DocumentBuilderFactory.newInstance();
        	// Parsing is non-validating and keeps whitespace text nodes. Contrast
        	// stringToDocumentGE, which asks to ignore element-content whitespace.
        	factory.setValidating(false);
        	factory.setIgnoringElementContentWhitespace(false);
        	// no resolver entidades externas
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        	// Secure processing limits resource use during parsing, on top of the external-entity
        	// features disabled above.
        	factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        	// XInclude is off, so include elements stay as plain elements and no referenced
        	// content is pulled in.
        	factory.setXIncludeAware(false);
        	builder = factory.newDocumentBuilder();
        	strReader = new StringReader(docSalida);
        	objSalida=builder.parse(new InputSource(strReader));
        	// The instruction is appended after parsing, so it becomes the document's last child,
        	// after the root element.
        	ProcessingInstruction pis = objSalida.createProcessingInstruction("xml","version=\"1.0\" encoding=\"ISO-8859-1\"");
        	objSalida.appendChild(pis);
        	
        } catch (ParserConfigurationException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "stringToDocument()", "Error de xml de parseo", e);
		} catch (IOException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "stringToDocument()", "Error de xml de parseo", e);
		} catch (SAXException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "stringToDocument()", "Error de xml de parseo", e);
		}
        return objSalida;

	}
	
	/**
	 * Accepts XML whose markup arrives entity-escaped. The text is first unescaped, so
	 * "&lt;a&gt;1&lt;/a&gt;" is parsed as <a>1</a>. Text that was doubly escaped keeps one level,
	 * because &amp; is replaced last.
	 */
	public static Document stringToDocumentGE(final String docSalida) throws Exception {
        DocumentBuilderFactory factory = null;
        DocumentBuilder builder = null;
        StringReader strReader = null;
        Document objSalida=null;
        String sValidacion=null;
        try {
			// The replacement order matches decodeGeneralEntity. "&amp;" goes last so that
			// "&amp;lt;" becomes "&lt;" and not "<".
			sValidacion=replaceString(docSalida,"&lt;","<");
			sValidacion=replaceString(sValidacion,"&gt;",">");
			sValidacion=replaceString(sValidacion,"&apos;","\'");
			sValidacion=replaceString(sValidacion,"&quot;","\"");
			sValidacion=replaceString(sValidacion,"&amp;","&");
        	factory = DocumentBuilderFactory.newInstance();
        	factory.setValidating(false);
        	factory.setIgnoringElementContentWhitespace(true);// ignoring whitespace
        	// no resolver entidades externas
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        	factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        	factory.setXIncludeAware(false);
        	builder = factory.newDocumentBuilder();
        	strReader = new StringReader(sValidacion);
        	objSalida=builder.parse(new InputSource(strReader));
        	
        } catch (ParserConfigurationException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "stringToDocumentGE()", "Error de xml de parseo", e);
		} catch (IOException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "stringToDocumentGE()", "Error de xml de parseo", e);
		} 
        return objSalida;

	}
	
	/**
	 * Replaces every occurrence of replace with by. It searches the original text but edits a copy
	 * whose positions shift after each replacement. Example: "a&lt;b&lt;" with "&lt;" and "<". The
	 * first hit at 1 gives "a<b&lt;" and an offset of -3. The next hit in the original is at 6, so
	 * the edit is made at 3, giving "a<b<".
	 */
	private static String replaceString (final String text, final String replace, final String by) {
	    int start = 0;
	    int end = 0;
	    // desplazamiento acumulado entre las posiciones del texto original y las del buffer
	    int sumador = 0;
	    StringBuffer buffer = new StringBuffer (text);
	    // Searching the unchanged original means inserted text is never rescanned. Replacing "&"
	    // by "&amp;" therefore cannot loop on its own output.
	    end = text.indexOf (replace, start);
	    while (end != -1) {
	      // Maps a position in the original onto the buffer by adding the net change in length
	      // from all earlier replacements.
	      start = end+sumador;
	      buffer.replace (start, start + replace.length (), by);
	      sumador = sumador + by.length () - replace.length ();
	      // The search resumes after the matched text, so matches do not overlap. "aaa" with "aa"
	      // replaces only the first pair.
	      end = text.indexOf (replace, end + replace.length ());
	    }
	    String mensaje = buffer.toString ();
	    buffer = null;
	    return mensaje;
	}
	
	//Para hacer las transformaciones de xml a xml y xml a string con xsl
	
	public static String transformXML_XSL(final Document objEntrada,final Document objXSL) throws Q70UtilidadesExcepcion {
        StringWriter strResultado=new StringWriter();
        TransformerFactory tFactory = null;
		Source source = null;
		Transformer transformer = null;
		Templates template=null;
		Result result=null;
        try {

			// Each call builds a new factory and compiles the stylesheet again. Nothing is cached
			// between transforms.
			tFactory = TransformerFactory.newInstance();
			tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

			// Use the factory to create a template
	        // containing the xsl file
	        source=new DOMSource(objEntrada);
			// Compiling into Templates first, then creating a Transformer, reports stylesheet
			// errors as configuration exceptions before any input is read.
			template=tFactory.newTemplates(new DOMSource(objXSL));
	        // Use the template to create a transformer
	        transformer=template.newTransformer();
			// Output goes to a StringWriter, so the result is the transformer's serialized text,
			// including any output settings from the stylesheet.
			result=new StreamResult(strResultado);
			transformer.transform(source, result);
			
		} catch (TransformerConfigurationException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "transformXML_XSL()", "Error de xml de parseo xsl", e);
		} catch (TransformerException e) {
			throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "transformXML_XSL()", "Error de xml de parseo xsl", e);
		}
        return strResultado.toString();
	
	}
	public static Document transformXML_XML(final Document objEntrada,final Document objXSL) throws Q70UtilidadesExcepcion {
        Document objResultado=null;
        TransformerFactory tFactory = null;
		Source source = null;
		Transformer transformer = null;
		Templates template=null;
		DOMResult result=null;
        try {

			tFactory = TransformerFactory.newInstance();
			tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

			// Use the factory to create a template
	        // containing the xsl file
	        source=new DOMSource(objEntrada);
			template=tFactory.newTemplates(new DOMSource(objXSL));
	        // Use the template to create a transformer
	        transformer=template.newTransformer();
			// An empty DOMResult makes the transformer create a new Document for the output, which
			// is then read back through getNode.
			result=new DOMResult();
			transformer.transform(source, result);
			// The cast relies on the result node being a Document, which holds for a DOMResult
			// built without a node.
			objResultado=(Document)result.getNode();
		} catch (TransformerConfigurationException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "transformXML_XSL()", "Error de xml de parseo xsl", e);
		} catch (TransformerException e) {
			throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "transformXML_XSL()", "Error de xml de parseo xsl", e);
		}
        return objResultado;
	
	}
	
//	Para incluir elementos dentro de un documento xml
	
	public static void putNodeValue(final String xpath, final String data, final Document document) throws Q70UtilidadesExcepcion {
		try {
			// The target must exist. If the XPath matches nothing, the call on the null node
			// fails, and that failure is wrapped like any other.
			Node nodo = Q70UtilidadesXML.searchDomNode(document, xpath);
	        // Appends rather than replaces, so existing text under the target stays, and a second
	        // call leaves two adjacent text nodes.
	        nodo.appendChild(document.createTextNode(data));
	        
		} catch (Exception e) {
			throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "putNodeValue()", "Error de xml añadir nodo con xpath", e);
		}
	}
	
	public static void addNodeDocumentXPath(final Node nodo,final Document document, final String xpath) throws Q70UtilidadesExcepcion {
		try {
			// DOM only accepts a node created by the same document (or imported into it). A node
			// from another document fails here and is wrapped.
			Q70UtilidadesXML.searchDomNode(document, xpath).appendChild(nodo);
	        
		} catch (Exception e) {
			throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "addNodeDocumentXPath()", "Error de xml añadir nodo con xpath", e);
		}
	}
	
	public static String encodeGeneralEntity(final String strEntrada){
		String strTemporal = null;
		// el & se codifica primero para no volver a codificar las entidades generadas
		strTemporal = replaceString(strEntrada, "&", "&amp;");
		strTemporal = replaceString (strTemporal, "<", "&lt;");
		strTemporal = replaceString (strTemporal, ">", "&gt;");
		strTemporal = replaceString (strTemporal, "'", "&apos;");
		strTemporal = replaceString (strTemporal, "\"", "&quot;");
		return strTemporal;
	}
	
	/**
	 * Undoes encodeGeneralEntity, with "&amp;" handled last. A round trip of "a&b<c" through both
	 * methods returns the same string.
	 */
	public static String decodeGeneralEntity (final String strEntrada){
		String strTemporal = null;
		strTemporal = replaceString(strEntrada,"&lt;","<");
		strTemporal = replaceString(strTemporal,"&gt;",">");
		strTemporal = replaceString(strTemporal,"&apos;","\'");
		strTemporal = replaceString(strTemporal,"&quot;","\"");
		strTemporal = replaceString(strTemporal,"&amp;","&");
		return strTemporal;
	}
	
public static Document getNewDocument() throws Q70UtilidadesExcepcion {
		Document objDoc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		 // El objeto document se crea vacío (no tenemos nada en formato XML)
		try {
			// Uses the factory with its default settings. None of the parsing features set
			// elsewhere are needed here because nothing is parsed.
			factory = DocumentBuilderFactory.newInstance();
			
			builder = factory.newDocumentBuilder();
			objDoc = builder.newDocument();
			
		} catch (ParserConfigurationException e) {
			throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "getNewDocument()", "Error de xml crear documento xml", e);
		}
		return objDoc;
	}
	
	/**
	 * Makes an independent copy by writing the document to text with documentToString and parsing
	 * it again. Because only the root element is serialized, nodes outside the root are not
	 * copied.
	 */
	public static Document getNewDocument(final Document docActual) throws Q70UtilidadesExcepcion {
		Document objDoc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		String strDocumentoActual=null;
		StringReader strReader = null;
		 // El objeto document se crea con contenido en formato XML
		try {
			factory = DocumentBuilderFactory.newInstance();
			
			// This factory keeps its default settings, unlike the string, file and stream parsers,
			// which disable external entities.
			builder = factory.newDocumentBuilder();
			
			strDocumentoActual=Q70UtilidadesXML.documentToString(docActual);
			strReader = new StringReader(strDocumentoActual);
        	objDoc=builder.parse(new InputSource(strReader));
			
		} catch (ParserConfigurationException e) {
			throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "getNewDocument()", "Error de xml crear documento xml", e);
		} catch (IOException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "getNewDocument()", "Error de xml crear documento xml", e);
		} catch (SAXException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "getNewDocument()", "Error de xml crear documento xml", e);
		}
		return objDoc;
	}
	
	public static Document getDocumentXMLPath(final String strRuta) throws Q70UtilidadesExcepcion {
		Document objDocumento=null;
		
		try {
			// Delegates to the File overload. The utility exception it throws is caught by the
			// broad catch and wrapped a second time.
			objDocumento=Q70UtilidadesXML.getDocumentXMLPath(new File(strRuta));
		
		} catch (Exception e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "getDocumentXMLPath()", "Error de xml crear documento xml", e);
		} 
		return objDocumento;
	}
	
	public static Document getDocumentXMLInputStream(final InputStream objInputStream) throws Q70UtilidadesExcepcion {
		Document objDocumento=null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		try {
			factory = DocumentBuilderFactory.newInstance();
			// no resolver entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setXIncludeAware(false);
			builder = factory.newDocumentBuilder();
			// The stream is parsed as it is, so its encoding comes from the XML declaration or
			// byte-order detection, not from this code.
			objDocumento=builder.parse(objInputStream);
		} catch (ParserConfigurationException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "getDocumentXMLPath()", "Error de xml crear documento xml", e);
		} catch (IOException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "getDocumentXMLPath()", "Error de xml crear documento xml", e);
		} catch (SAXException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "getDocumentXMLPath()", "Error de xml crear documento xml", e);
		} 
		return objDocumento;
	}
	
	public static Document getDocumentXMLPath(final File objFichero) throws Q70UtilidadesExcepcion {
		Document objDocumento=null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		try {
			factory = DocumentBuilderFactory.newInstance();
			// no resolver entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setXIncludeAware(false);
			builder = factory.newDocumentBuilder();
			// Parsing from a File lets the parser resolve relative references against the file's
			// location.
			objDocumento=builder.parse(objFichero);
		} catch (ParserConfigurationException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "getDocumentXMLPath()", "Error de xml crear documento xml", e);
		} catch (IOException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "getDocumentXMLPath()", "Error de xml crear documento xml", e);
		} catch (SAXException e) {
        	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_XML", "Q70UtilidadesXML", "getDocumentXMLPath()", "Error de xml crear documento xml", e);
		} 
		return objDocumento;
	}
	
	/**
	 * Returns null when the attribute is missing or the node has no attribute map, as with text
	 * nodes. The resulting exception is swallowed rather than thrown.
	 */
	public static String searchNodeAtribute(Node nodo, String strAtributo) {
		String strCustom=null;
		try {
			strCustom=nodo.getAttributes().getNamedItem(strAtributo).getNodeValue();
						
		} catch (Exception e) {
			// sin atributo: se devuelve null
		}
		return strCustom;
	}
	
	public static boolean bolNodeExist(Node nodo, String xpath) {
		boolean bolExiste=false;
		Node nodeResult=null;
		try {
			
			// When nothing matches, the null result makes the next line throw, and the catch
			// leaves the result false. When a node is matched, the result is true.
			nodeResult=XPathAPI.selectSingleNode(nodo, xpath);
			if (nodeResult.getNodeName()=="" && nodeResult.getNodeName()==null) {
				bolExiste=false;
			} else {
				bolExiste=true;
			}
			
		} catch (Exception e) {
			// nodo inexistente o xpath erróneo: se devuelve false
		}
		return bolExiste;
	}
	
	public static boolean bolAtributeExist(Node nodo, String strAtributo) {
		boolean bolExiste=false;
		Node nodeResult=null;
		try {
			
			// getAttributes gives null for nodes other than elements. The failure that follows is
			// caught, and the method returns false.
			nodeResult=nodo.getAttributes().getNamedItem(strAtributo);
			if (nodeResult==null) {
				bolExiste=false;
			} else {
				bolExiste=true;
			}
			
		} catch (Exception e) {
			// nodo sin atributos: se devuelve false
		}
		return bolExiste;
	}
}
