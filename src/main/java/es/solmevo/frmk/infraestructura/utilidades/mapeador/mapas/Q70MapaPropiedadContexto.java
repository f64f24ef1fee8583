package es.solmevo.frmk.infraestructura.utilidades.mapeador.mapas;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70GenerarUtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70Mapa;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70ObjetoContextoFinal;
import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;

import org.apache.commons.beanutils.DynaBean;
import org.w3c.dom.Node;

/**
 * This class implements the Q70Mapa interface, it belongs to the mapeador's package. Fulfills the mapping mechanism that stores
 * the origin object as a property of the destination context. The sample
 * <mapa tipo="propiedadcontexto" nombreDestinoEnContexto="contacto"/>
 * 
 */
public class Q70MapaPropiedadContexto implements Q70Mapa{
		
	private Node nodoMapa=null;
	
	private String strXMLTipoBean="tipoBean";
	private String strXMLNombreDestinoContexto="nombreDestinoEnContexto";

	private String strTipoBean="";
	private String strNombreDestinoContexto="";	
	
	public Q70MapaPropiedadContexto(){}
	
	public Q70MapaPropiedadContexto (Node node){
		this.nodoMapa=node;	
	}
	
	/**
	 * Method that stores the origin object in the destination context under the name given by the attribute
	 * "nombreDestinoEnContexto"
	 * 
	 * @param objOrigenPropiedad Object that contains the origin's information
	 * @param objDestinoPropiedad Destination of mapping
	 * @throws Q70UtilidadesExcepcion 
	 * 
	 */
	public void makeMap (Object objOrigenPropiedad,Object objDestinoPropiedad) throws Q70UtilidadesExcepcion{
		
		// Only IllegalArgumentException is translated here, and its cause is not attached. Other
		// runtime exceptions propagate unchanged.
		try {
			// It is searched the attribute "tipoBean" in the XML file
			Q70UtilidadesXML.searchNodeAtribute(nodoMapa,strXMLTipoBean);
			// The origin is stored whole under this name, with no transfer or conversion applied.
			String strNombreDestinoContexto=Q70UtilidadesXML.searchNodeAtribute(nodoMapa,strXMLNombreDestinoContexto);
						
			// Get the dynamic bean
			DynaBean dynaBean=new Q70ObjetoContextoFinal(objDestinoPropiedad).getFinalDynaBean();
			
			// The value is stored in the dynamic bean
			if (dynaBean instanceof DynaBean)					
				dynaBean.set(strNombreDestinoContexto,objOrigenPropiedad);						
			else {
				// Reached only when getFinalDynaBean returns null, since instanceof is false for
				// null.
				throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_MAPEADOR","Q70MapaPropiedadContexto", "makeMap","Los argumentos del mapeo no pueden ser null o diferentes de lo esperado");
			}							
			
		} catch (IllegalArgumentException illegalArgumentException) {
			throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_MAPEADOR","Q70MapaPropiedadContexto", "makeMap","No se pudo mapear la propiedad");
		}								
	}
}
