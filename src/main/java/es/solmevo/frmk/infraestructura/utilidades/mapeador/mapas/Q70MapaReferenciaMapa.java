package es.solmevo.frmk.infraestructura.utilidades.mapeador.mapas;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70GenerarUtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70ArgumentoAdaptadorInvocacion;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70GestorMapeador;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70Mapa;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70ObjetoContextoInicial;
import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;
import es.solmevo.frmk.negocio.operacioninterna.Q70InformacionInvocacion;

import org.apache.commons.beanutils.DynaBean;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements the mapping interface (Q70Mapa) and belongs to the mapper's package, and is relationed to the mapper's handling
 * (Q70Mapa).The referenciaMapa operation of the mapper includes a list in which each element represents a mapper to apply.Each one of
 * this members, can't capture the implicated mapper's information locally, for that reason it implements the "ref" attribute. Through it, 
 * it is possible to identify the reference mapper and recover the necessary information for the operation. With this operation the 
 * mapper is capable of mapping of replies that do not necessarily be the context's beans. Example of application: <referenciaMapa>   
 * <mapas> <mapa ref="mapaInicialSolicitud"/><mapa ref="mapaInicialQ70NegocioRequest" tipoArgumento="es.QG10.ws.sei.XXX"/>    <mapa ref="mapaFinalQ70NegocioResponse" 
 * nombreArgumento="petNegResponce" tipoArgumento="Q70NegocioResponse"/><mapa ref="mapaFinalQ70NegocioResponse" tipoBean="Q70NegocioResponse"/></mapas></referenciaMapa> 
 * This way it is possible to transform the sent replies by a service or method of java through the mapper.
 * 
 */
public class Q70MapaReferenciaMapa implements Q70Mapa{
	
	/**Node with information of the mapper */
	private Node nodoMapa=null;
		
	/** XML Node with the individual mapers's information */
	private NodeList nodeListMapas=null;
	
	/** XML Tag  that identifies the mappers */	
	private String strXMLMapas="mapas";

	/** XML Tag  that identifies the mapper */	
	private String strXMLMapa="mapa";

	/** XML Tag  that identifies the reference */
	private String strXMLRef="ref";

	/** XML Tag  that identifies the mapper's name */
	private String strXMLNombre="nombre";
	
	/** XML Tag  referring to the argument's class type of invocation */
	private String strXMLTipoArgumento="tipoArgumento";
	
	/** XML Tag  referring to the argument's name of invocation */
	private String strXMLNombreArgumento="nombreArgumento";

	/** XML Tag  referring to the argument's class type of invocation through a bean */
	private String strXMLTipoBean="tipoBean";

	/** Reference of the mapper that obtains from the file XM*/
	private String strMapaRef=null;

	public Q70MapaReferenciaMapa () {}
	
	public Q70MapaReferenciaMapa (Node node){
		this.nodoMapa=node;	
	}
	
	/**
	 * This method executes the map referenced to map as it specifies the XML mapper
	 * 
	 * @param objOrigen Origin object
	 * @param objDestino Object Destiantion for mapping
	 * @throws Q70UtilidadesExcepcion
	 * 
	 */
	public void makeMap (Object objOrigen,Object objDestino) throws Q70UtilidadesExcepcion{
	// Parameters are set on objDestino only after every entry has been mapped, so a failure leaves
	// the invocation untouched. Q70UtilidadesExcepcion passes through, and any other exception
	// becomes the generic error without its cause.
	try {
			
			// It is searched in the XML file "mapa".
			NodeList nodeListMapas=Q70UtilidadesXML.searchDomNodeList(this.nodoMapa,strXMLMapa);
			
			// Gets the number of the mappers
			int intTamano=nodeListMapas.getLength();

			//Object to use the invocation
			Q70ArgumentoAdaptadorInvocacion argumentoAdaptadorInvocacion = new Q70ArgumentoAdaptadorInvocacion(nodeListMapas);
					
			// The mapping by the mapas's node list, starts to run
			for (int intIndice = 0 ; intIndice < intTamano ;intIndice ++){
				// Each entry's ref is looked up by XPath as /mapas/mapa[@nombre=ref] in the same
				// document, so referenced maps must sit directly under the root mapas element.
				int intArgumento=0;
				int intBean=0;
				int intContexto =0;
				int intLeeRef=0;
				
				// It is obtained the reference of the mapper from the XML
				strMapaRef=Q70UtilidadesXML.searchNodeAtribute(nodeListMapas.item(intIndice),strXMLRef);
				
				// It is searched the node label, through the XPath seeking the attribute using the previous reference
				Node nodeEtiqueta=Q70UtilidadesXML.searchDomNode(this.nodoMapa.getOwnerDocument(),"/"+strXMLMapas+"/"+strXMLMapa+"[@"+strXMLNombre+"='"+strMapaRef+"']" );
				
				// Checks which attributes the referenced mapper declares and whether it has child nodes
				boolean bolTipoArgumento=Q70UtilidadesXML.bolAtributeExist( nodeEtiqueta, strXMLTipoArgumento );
				boolean bolNombreArgumento=Q70UtilidadesXML.bolAtributeExist( nodeEtiqueta, strXMLNombreArgumento );
				boolean bolTipoBean=Q70UtilidadesXML.bolAtributeExist( nodeEtiqueta, strXMLTipoBean );
				// DOM counts whitespace text as children, so a referenced mapa written as <mapa
				// ...> </mapa>, or spread over several lines, takes the branch for maps with
				// children.
				boolean bolLeeHijos=nodeEtiqueta.hasChildNodes();
				
				// Gets the beans contextual
				DynaBean contextoInicial=new Q70ObjetoContextoInicial(objOrigen).getInicialDynaBean();
				
				// It is checked if is a Q70InformacionInvocacion
				if (! (objDestino instanceof Q70InformacionInvocacion)) {
					// Checked once per entry. With no mapa entries the loop never runs, and a
					// wrong destination then fails at the cast after the loop, reported as the
					// generic error.
					throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_MAPEADOR",
							"Q70MapaReferenciaMapa", "makeMap",
							"El número de objectos del Q70ArgumentoAdaptadorInvocacion no coincide con el número de nombres");
				}
				else {
					// Creates the objects necessary for which it serves the argument and the value container.
					Object objArgumento=null;
					// Without children the referenced map is run with the adapter as its
					// destination, and nothing is added here. With children exactly one argument
					// is built and appended.
					Object objContexto=null;
					// It is checked if there are sons (and son's son...)
					if (!bolLeeHijos)
						Q70GestorMapeador.getSingleton().mapObjects(strMapaRef,objOrigen,argumentoAdaptadorInvocacion);
					else {
						
						// The origin is the context value named by "nombreArgumento"; the argument is an instance of "tipoArgumento"
						if (bolTipoArgumento && bolNombreArgumento){
							// The combinations are checked in this order, so tipoArgumento with
							// nombreArgumento wins even when tipoBean is also present.
							objContexto=contextoInicial.get(Q70UtilidadesXML.searchNodeAtribute(nodeEtiqueta, strXMLNombreArgumento));
							objArgumento=Thread.currentThread().getContextClassLoader().loadClass( Q70UtilidadesXML.searchNodeAtribute(nodeEtiqueta, strXMLTipoArgumento)).newInstance();
							Q70GestorMapeador.getSingleton().mapObjects(strMapaRef,objContexto,objArgumento);
								
						// The origin is the whole context; the argument is an instance of "tipoBean"
						} else if (bolTipoArgumento && bolTipoBean){
							objContexto=objOrigen;
							// Here the class comes from tipoBean; the tipoArgumento value is only
							// tested for presence.
							objArgumento=Thread.currentThread().getContextClassLoader().loadClass( Q70UtilidadesXML.searchNodeAtribute(nodeEtiqueta, strXMLTipoBean)).newInstance();
							Q70GestorMapeador.getSingleton().mapObjects(strMapaRef,objContexto,objArgumento);
							
						// Only the argument's class is given: the origin is the whole context
					    }else if (bolTipoArgumento && !bolNombreArgumento && !bolTipoBean){
							objContexto=objOrigen;
							objArgumento=Thread.currentThread().getContextClassLoader().loadClass( Q70UtilidadesXML.searchNodeAtribute(nodeEtiqueta, strXMLTipoArgumento)).newInstance();
							Q70GestorMapeador.getSingleton().mapObjects(strMapaRef,objContexto,objArgumento);
						}

					
						// Arguments are appended in the order of the mapa entries, which fixes
						// their parameter positions. If no branch matched, for example without
						// tipoArgumento, objArgumento is null and this throws, surfacing as the
						// generic error.
						argumentoAdaptadorInvocacion.addElement(objArgumento, objArgumento.getClass());
					}
				}
			}
			((Q70InformacionInvocacion) objDestino).setParametros(argumentoAdaptadorInvocacion.getParametros());
			((Q70InformacionInvocacion) objDestino).setTipoParametros(argumentoAdaptadorInvocacion.getTipoParametros());
																								
		} catch (Q70UtilidadesExcepcion utilidadesExcepcion) {
			throw utilidadesExcepcion;
		} catch (Exception e) {
			throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_MAPEADOR","Q70MapaReferenciaMapa", "makeMap","Error genérico de utilidades mapeador"); 
		}		
		
	}
}
