/*
 * Applies an XML-described map of transfers: each transfer element under the map node reads a
 * value from the source object through its origin part and writes it into the target object
 * through its destination part, in the order the node list returns them. The value produced by one
 * transfer's origin step goes straight to that same transfer's destination step. Both steps share
 * the transfer's ignorarExcepcion flag.
 */
package es.solmevo.frmk.infraestructura.utilidades.mapeador.mapas;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70Mapa;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70TransferenciaDestino;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70TransferenciaOrigen;
import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Q70MapaSimple implements Q70Mapa{

	/**
	 * Node holding the transfer elements; it stays null when the object is built with the
	 * no-argument constructor.
	 */
	private Node nodoMapa = null;
	private String xmlTransferencia = "transferencia";
	private String xmlIgnorarExcepcion = "ignorarExcepcion";
	private String xmlOrigen = "origen";
	private String xmlDestino = "destino";
	
	public Q70MapaSimple(){	}

	public Q70MapaSimple(Node nodoMapa){
		this.nodoMapa =  nodoMapa;
	}
	
	public void makeMap(Object objetoOrigen, Object objetoDestino) throws Q70UtilidadesExcepcion {
		// Obtenemos la lista de transferencias
		NodeList listaTransferencias = Q70UtilidadesXML.searchDomNodeList(this.nodoMapa, this.xmlTransferencia);
		int numTransferencias = listaTransferencias.getLength();
		Object resultadoOrigen = null;
		
		for (int indice=0;indice<numTransferencias;indice++){
			boolean ignorarExcepcion = false;
			// The flag defaults to false when the attribute is absent; Boolean.valueOf gives true
			// only for "true" in any letter case, so a value such as "yes" also yields false.
			if (Q70UtilidadesXML.bolAtributeExist(listaTransferencias.item(indice), this.xmlIgnorarExcepcion)){
				ignorarExcepcion = Boolean.valueOf(Q70UtilidadesXML.searchNodeAtribute(listaTransferencias.item(indice), this.xmlIgnorarExcepcion)).booleanValue();
			}
			// Recuperamos el origen
			NodeList listaOrigen = Q70UtilidadesXML.searchDomNodeList(listaTransferencias.item(indice), this.xmlOrigen);
			Q70TransferenciaOrigen transfOrigen = new Q70TransferenciaOrigen(listaOrigen, objetoOrigen, ignorarExcepcion);
			// The origin must be generated before the destination is built, because its result is
			// the value the destination step writes.
			resultadoOrigen = transfOrigen.generateOrigin();
			// Recuperamos el destino
			Node nodoDestino = Q70UtilidadesXML.searchDomNode(listaTransferencias.item(indice), this.xmlDestino);
			Q70TransferenciaDestino transfDestino = new Q70TransferenciaDestino(nodoDestino, objetoDestino, ignorarExcepcion);
			transfDestino.generateDestination(resultadoOrigen);
		}
	}
}
