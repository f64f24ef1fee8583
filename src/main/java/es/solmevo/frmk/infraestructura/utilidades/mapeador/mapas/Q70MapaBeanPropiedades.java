package es.solmevo.frmk.infraestructura.utilidades.mapeador.mapas;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70Mapa;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70ObjetoContextoInicial;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70TransferenciaDestino;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70TransferenciaOrigen;
import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;

import org.apache.commons.beanutils.DynaBean;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements the Q70Mapa interface, it belongs to the mapeador's package and is a handling mapped (Q70Mapa). Implements
 * the mapping of transmission Bean to bean. Mapping sample1: <mapa tipo="beanpropiedades" nombreOrigenEnContexto="formulario">
 * <transferencia > <origen nombre="mensaje" conversion="tolowercase()"/> <origen nombre="mensaje.n" conversion="substring(0,2)"/>
 * <destino nombre="mensaje.strPrueba1" /> <destino nombre="mensaje.strPrueba2" /> <destino nombre="mensaje.strPrueba3" />
 * </transferencia> </mapa> Mapping sample2: <mapa tipo="beanpropiedades" nombreDestinoEnContexto="person"> <transferencia ><origen nombre="strName" />
 * <destino nombre="firstName" /> </transferencia> <transferencia ><origen nombre="strSurname" /> <destino nombre="lastName" /> </transferencia>
 * </mapa>
 * 
 */
public class Q70MapaBeanPropiedades implements Q70Mapa {
	private Node nodoMapa=null;
	
	private NodeList nodListTransferencias=null;

	private String strXMLNombreOrigenEnContexto="nombreOrigenEnContexto";
	private String strXMLIgnorarExcepcion="ignorarExcepcion";
	private String strXMLTransferencias="transferencia";
	private String strXMLOrigen="origen";
	private String strXMLDestino="destino";
	private String strNombreOrigenEnContexto="";
	
	public Q70MapaBeanPropiedades(){}
	
	public Q70MapaBeanPropiedades(Node nodoMapa){
		this.nodoMapa=nodoMapa;
	}
	
   /**
    * This method executes the map property to property as the file specifies XML mapper
    * 
    * @param objOrigen Object origin
    * @param objDestino Destiantion of the mapping
    * @throws Q70UtilidadesExcepcion 
    * 
	*/
	public void makeMap (Object objOrigen,Object objDestino) throws Q70UtilidadesExcepcion{
		
		try{
			//It is searched the name of the bean of the beginning that will be mapping
			strNombreOrigenEnContexto=Q70UtilidadesXML.searchNodeAtribute(this.nodoMapa, strXMLNombreOrigenEnContexto);
			
			// Get the beginning bean
			DynaBean contextoInicial=new Q70ObjetoContextoInicial(objOrigen).getInicialDynaBean();
			// Origins are resolved one level down: the property named by nombreOrigenEnContexto is
			// taken from objOrigen and wrapped again. With nombreOrigenEnContexto="formulario",
			// origin "mensaje" reads the mensaje of formulario.
			DynaBean contextoOrigen=new Q70ObjetoContextoInicial(contextoInicial.get(strNombreOrigenEnContexto)).getInicialDynaBean();

			// Get the transfer node list
			NodeList nodeListTransferencias=Q70UtilidadesXML.searchDomNodeList(this.nodoMapa,strXMLTransferencias);
			int intTamano=nodeListTransferencias.getLength();
			
			// Walks along the transfer node list 
			for (int i=0 ; i <intTamano;i++){
				
				// Reads the attribute "ignorarExcepcion" of the transfer when it exists
				boolean bolIgnorarExcepcion=false;
				// Only the text "true", in any case, turns the flag on. An absent attribute or any
				// other text leaves it false.
				if (Q70UtilidadesXML.bolAtributeExist( nodeListTransferencias.item(i), strXMLIgnorarExcepcion ))
					bolIgnorarExcepcion=Boolean.valueOf(Q70UtilidadesXML.searchNodeAtribute( nodeListTransferencias.item(i), strXMLIgnorarExcepcion )).booleanValue();
				
				//Gets the origin object of the transfer through "Q70TransferenciaOrigen ()" and its attribute and sub nodes
				NodeList nodeListTransferenciaOrigen = Q70UtilidadesXML.searchDomNodeList(nodeListTransferencias.item(i), strXMLOrigen);
				// A new origin object per transfer keeps one transfer's concatenated text from
				// carrying into the next.
				Object objTransferenciaOrigen = new Q70TransferenciaOrigen(nodeListTransferenciaOrigen, contextoOrigen,bolIgnorarExcepcion).generateOrigin();
				
				//Gets the destination object of the transfer through "Q70TransferenciaDestino ()" and its attribute and sub nodes
				Node nodeTransferenciaDestino = Q70UtilidadesXML.searchDomNode(nodeListTransferencias.item(i), strXMLDestino);
				// The same flag governs the destination, which is written straight into objDestino
				// rather than into a newly built bean.
				new Q70TransferenciaDestino(nodeTransferenciaDestino,objDestino,bolIgnorarExcepcion).generateDestination(objTransferenciaOrigen);					
			}
		} catch(Q70UtilidadesExcepcion excepcion){
			throw excepcion;
		}
	}
}
