/*
 * Builds the map object that carries out one named transfer, choosing its class from the
 * attributes and child nodes of the matching element in the maps XML. The constructor parses the
 * maps document once, and every returnMap call queries it. Each built map is stored in the cache
 * singleton under its map name, so a definition becomes an object once and later calls reuse it.
 * The flag fields are scratch state that each returnMap call rewrites before it makes the choice.
 */
package es.solmevo.frmk.infraestructura.utilidades.mapeador;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.poolCache.Q70GestorCache;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.mapas.Q70MapaBeanPropiedades;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.mapas.Q70MapaPropiedadArgumento;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.mapas.Q70MapaPropiedadContexto;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.mapas.Q70MapaPropiedadesBean;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.mapas.Q70MapaReferenciaMapa;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.mapas.Q70MapaSimple;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.mapas.Q70MapaTodas;
import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Esta clase es la clase f&aacute;brica de mapas. Esta clase decide que tipo de mapa se va a usar
 * en funci&oacute;n de lo que el mapa contiene (seg&uacute;n el XML de mapas).
 *
 */
public class Q70FactoriaMapas {
 
	/**
	 * Static, so every instance of this class shares the same cache singleton; map objects are
	 * stored in it under their map name.
	 */
	private static Q70GestorCache		gestorCaches			=	Q70GestorCache.getSingleton();
	
	private String 						strFicheroXMLMapas 	= 	null;
	private Document					docMapas 			= 	null;
	
	/**
	 * Each flag records one feature of the current map element and is set anew by returnMap before
	 * the class is chosen.
	 */
	private boolean						bolFlagNombreDestinoEnContexto	=	false;
	private boolean						bolFlagNombreOrigenEncontexto	=	false;
	private boolean						bolFlagRef          			=	false;
	private boolean						bolFlagTipoArgumento 			=	false;
	private boolean						bolFlagNombreArgumento 			=	false;
	private boolean						bolFlagTipoBean 				=	false;
	private boolean						bolFlagTransferencias 			=	false;
	
	/**
	 * Element and attribute names used to build the XPath query and the attribute checks in
	 * returnMap.
	 */
	private String 						strXMLMapas						=	"mapas";
	private String 						strXMLMapa 						=	"mapa";
	private String 						strXMLNombreMapa 				=	"nombre";
	private String 						strXMLNombreDestinoEnContexto	=	"nombreDestinoEnContexto";
	private String 						strXMLNombreOrigenEnContexto	=	"nombreOrigenEnContexto";
	private String 						strXMLRef  		      			=	"ref";
	private String 						strXMLTipoArgumento 			=	"tipoArgumento";
	private String 						strXMLNombreArgumento 			=	"nombreArgumento";
	private String 						strXMLTipoBean 					=	"tipoBean";

	/**
	 * Construye un Q70FactoriaMapas leyendo las definiciones del mapa desde el fichero especificado
	 * @param strFicheroXMLMapas
	 * @throws Q70UtilidadesExcepcion 
	 */
	public Q70FactoriaMapas(String strFicheroXMLMapas) throws Q70UtilidadesExcepcion{
		try{
			this.strFicheroXMLMapas = strFicheroXMLMapas;
			// The file is resolved through the startup configuration's resource lookup and parsed
			// into a DOM kept for every later query; a failure is rethrown unchanged.
			docMapas = Q70UtilidadesXML.getDocumentXMLInputStream(
			            		Q70GestorArranqueConfiguracion.getResourceAsStream(this.strFicheroXMLMapas));
		}catch (Q70UtilidadesExcepcion catExcepcion){
			throw catExcepcion;
		}
	}

	/**
	 * Construye un Q70FactoriaMapas 
	 */
	public Q70FactoriaMapas() {
		// Leaves docMapas null, so only the "todas" request avoids querying it.
		super();
	}
	
	/**
	 * M&eacute;todo que nos devuelve el mapa solicitado
	 * @param strNombreMapa
	 * @return Q70Mapa
	 * @throws Q70UtilidadesExcepcion 
	 */
	public Q70Mapa returnMap(String strNombreMapa) throws Q70UtilidadesExcepcion {
		Node ndActual = null;
		Q70Mapa mapa = null;
		
		// Compared ignoring case, so "TODAS" also returns a new Q70MapaTodas, which is neither
		// looked up in the XML nor cached.
		if (strNombreMapa.equalsIgnoreCase("todas")){
			return new Q70MapaTodas();
		}
		
		// For the map name "clientes" the query is "/mapas/mapa[@nombre='clientes']".
		ndActual = Q70UtilidadesXML.searchDomNode(
						docMapas,
						"/" + strXMLMapas + "/" + strXMLMapa + "[@" + strXMLNombreMapa + "='" + strNombreMapa + "']"
						);
		
		bolFlagNombreDestinoEnContexto=Q70UtilidadesXML.bolAtributeExist(ndActual,strXMLNombreDestinoEnContexto);
		bolFlagNombreOrigenEncontexto=Q70UtilidadesXML.bolAtributeExist(ndActual,strXMLNombreOrigenEnContexto);
		bolFlagTipoArgumento= Q70UtilidadesXML.bolAtributeExist(ndActual,strXMLTipoArgumento);
		bolFlagNombreArgumento=Q70UtilidadesXML.bolAtributeExist(ndActual,strXMLNombreArgumento);
		bolFlagTipoBean=Q70UtilidadesXML.bolAtributeExist(ndActual,strXMLTipoBean);
		// True when the element has a nested mapa child carrying a ref attribute, evaluated from
		// ndActual.
		bolFlagRef= Q70UtilidadesXML.bolNodeExist(ndActual,strXMLMapa+"/@"+strXMLRef);
		// Any child node counts, text nodes included, as DOM defines hasChildNodes.
		bolFlagTransferencias= ndActual.hasChildNodes();

        // The flags above are computed even on a cache hit, where the cached map is returned as
        // is.
        mapa = (Q70Mapa) gestorCaches.getElement(strNombreMapa);
   		if (mapa == null){
		    // The first match wins, so the order sets precedence: an element with
		    // nombreDestinoEnContexto and tipoBean gets the bean map even if
		    // nombreOrigenEnContexto or ref are also present.
		    if (bolFlagNombreDestinoEnContexto && bolFlagTipoBean){
		    	mapa = new Q70MapaPropiedadesBean(ndActual); 
		    	gestorCaches.addElement(strNombreMapa,mapa);
		    } else if (bolFlagNombreOrigenEncontexto) {
		    	mapa = new Q70MapaBeanPropiedades(ndActual); 
		    	gestorCaches.addElement(strNombreMapa,mapa);	            	
		    } else if (bolFlagRef) {
		    	mapa = new Q70MapaReferenciaMapa(ndActual);
		    	gestorCaches.addElement(strNombreMapa,mapa);	            	
		    } else if (!bolFlagTransferencias && ! bolFlagNombreDestinoEnContexto){
		    	mapa = new Q70MapaPropiedadArgumento(ndActual);
		    	gestorCaches.addElement(strNombreMapa,mapa);
		    } else if(!bolFlagTransferencias && bolFlagNombreDestinoEnContexto){
		        mapa = new Q70MapaPropiedadContexto(ndActual);
		    	gestorCaches.addElement(strNombreMapa,mapa);
		    }else{
		        mapa = new Q70MapaSimple(ndActual);
		    	gestorCaches.addElement(strNombreMapa,mapa);
		    }
        }
          
		return mapa;
	}
}
