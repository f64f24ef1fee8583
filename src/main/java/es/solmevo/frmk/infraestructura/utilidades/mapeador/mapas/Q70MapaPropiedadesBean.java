package es.solmevo.frmk.infraestructura.utilidades.mapeador.mapas;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70GenerarUtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70Mapa;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70ObjetoContextoFinal;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70TransferenciaDestino;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70TransferenciaOrigen;
import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;

import org.apache.commons.beanutils.DynaBean;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class takes a bean in as origin and, it doesn't reads from properties as operates "Q70TransferenciaOrigen" and 
 * "Q70TransferenciaDestino ()" to mapping the mapper XML configured. This could be used by example, to map the forms (beans) screens 
 * towards multiple beans that use forms, or using converters.
 * 
 */
public class Q70MapaPropiedadesBean implements Q70Mapa {
	
	/** Node with the information of the mapper */
	private Node nodoMapa=null;
	
	/** XML attribute that identifies the class in which the beans will be instantiated*/
	private String strXMLTipoBean="tipoBean";
	
	/** XML attribute that identifies the name of the destination bean in the context*/
	private String strXMLNombreDestinoEnContexto="nombreDestinoEnContexto";
	
	/** XML attribute that identifies the transfer tag"*/
	private String strXMLTransferencia="transferencia";

	/** XML attribute that identifies the origin tag"*/
	private String strXMLOrigen="origen";
	
	/** XML attribute that identifies the destination tag"*/
	private String strXMLDestino="destino";

	/** XML attribute that identifies the tag ignorarExcepcion*/
	private String strXMLIgnorarExcepcion="ignorarExcepcion";
	
	/** Destination bean type*/
	private String strTipoBean=null;
	
	/** Destination bean's name*/
	private String strNombreDestinoEnContexto=null;
	
	public Q70MapaPropiedadesBean (){}
	
	public Q70MapaPropiedadesBean (Node node){
		this.nodoMapa=node;	
	}	
	
   /**
    * Mechanism that implements the Bean to Bean mapping, and that from transfers starts the "Q70TransferenciaOrigen"
    * and "Q70TransferenciaDestino".
    * 
    * @param objOrigen Origin object
    * @param objDestino Destination object
    * @throws Q70UtilidadesExcepcion
    * 
	*/
	public void makeMap (Object objOrigen,Object objDestino) throws Q70UtilidadesExcepcion{
		// Every failure, including a Q70UtilidadesExcepcion from a transfer, is rewrapped with the
		// generic message and the original as cause. tipoBean must name a class with a public
		// no-argument constructor that the context class loader can reach.
		try {
			// Gets the transfer's node list
			NodeList nodeListTransferencias  = Q70UtilidadesXML.searchDomNodeList(this.nodoMapa, strXMLTransferencia);
			
			// It is searched the attribute strXMLTipoBean
			strTipoBean=Q70UtilidadesXML.searchNodeAtribute(this.nodoMapa, strXMLTipoBean);
			
			// It is searched the declared name in the context
			strNombreDestinoEnContexto=Q70UtilidadesXML.searchNodeAtribute(this.nodoMapa, strXMLNombreDestinoEnContexto);
			
			// Instance the bean destination from strTipoBean (uses class load)
			Object objectoDestino=Thread.currentThread().getContextClassLoader().loadClass(strTipoBean).newInstance();
			
			// Gets the node list size
			int intTamano=nodeListTransferencias.getLength();
			// Origins read objOrigen directly, with no nombreOrigenEnContexto step, and every
			// transfer writes into the one bean created above.
			Object objTransferenciaOrigen =null;
			// We tour the node list of the transfer node
			for (int i = 0; i < intTamano;i++){
				// It checks the attribute if the user asks about "ignoringExcepcion "element.Note: Ignores or not the exceptions that occur in trasnferencias 
				boolean bolIgnorarExcepcion=false;
				
				// Read per transfer, so each transfer can opt in separately. Only "true", in any
				// case, sets the flag.
				if (Q70UtilidadesXML.bolAtributeExist(  nodeListTransferencias.item(i), strXMLIgnorarExcepcion ))
					bolIgnorarExcepcion= Boolean.valueOf(Q70UtilidadesXML.searchNodeAtribute(  nodeListTransferencias.item(i), strXMLIgnorarExcepcion )).booleanValue();
				
				//Gets the element node "origen" for each node transfer
				NodeList nodeListOrigen = Q70UtilidadesXML.searchDomNodeList(nodeListTransferencias.item(i), strXMLOrigen);
				
				//Gets the origin object of the transfer through Q70TransferenciaOrigen
				objTransferenciaOrigen = new Q70TransferenciaOrigen(nodeListOrigen, objOrigen,bolIgnorarExcepcion).generateOrigin();
				
				// Gets the node "destino" 
				Node node = Q70UtilidadesXML.searchDomNode(nodeListTransferencias.item(i), strXMLDestino);
				
				// Transfers the origin object to the destination bean
				new Q70TransferenciaDestino(node, objectoDestino, bolIgnorarExcepcion ).generateDestination(objTransferenciaOrigen);
			}

			// Gets the beans contextual and gives value ot the declared dynamic bean in the contexto
			DynaBean finalDynaBean = new Q70ObjetoContextoFinal(objDestino).getFinalDynaBean();
			// The bean reaches the context only after every transfer has run. If one throws,
			// nothing is stored under nombreDestinoEnContexto.
			finalDynaBean.set(strNombreDestinoEnContexto, objectoDestino);
		} catch (Exception e) {
			throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_MAPEADOR","Q70MapaPropiedadesBean", "makeMap","Error genérico de utilidades mapeador",e);
		}			
	}	
}
