package es.solmevo.frmk.infraestructura.utilidades.mapeador.mapas;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70GenerarUtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70ArgumentoAdaptadorInvocacion;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70Mapa;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70ObjetoContextoInicial;
import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;
import es.solmevo.frmk.negocio.operacioninterna.Q70InformacionInvocacion;

import org.apache.commons.beanutils.DynaBean;
import org.w3c.dom.Node;

/**
 * This class implements the Q70Mapa interface and belongs to the mapeador's package. It is the mapper's handling to mapping from the
 * context's argument in one exchange (Message - RequestContext ) to a exchange invocation (Q70InformacionInvocacion ). Takes as parameter
 * the node that contains the mapping information. The sample of mapping is: <mapa tipo="propiedadargumento" nombreArgumento="domicilio"/>
 * 
 */
public class Q70MapaPropiedadArgumento implements Q70Mapa {

	private Node nodoMapa=null;
	
	private String strXMLTipoArgumento="tipoArgumento";
	private String strXMLNombreArgumento="nombreArgumento";
	
	private String strTipoArgumento="";
	private String strNombreArgumento="";
	
	/**
	 * Replaced on every makeMap call, so one instance must not serve concurrent calls.
	 */
	private Q70ArgumentoAdaptadorInvocacion argumentoAdaptadorInvocacion=null;	
	
	public Q70MapaPropiedadArgumento (){}
	
	public Q70MapaPropiedadArgumento (Node node){
		this.nodoMapa=node;	
	}
		
   /**
    * Method that makes the argument's transfer from the context to a invocation.
    * 
    * @param objOrigenContexto Source object context
    * @param objDestinoInvocacion Destination invocation that suits as parameter "addElement" in
    *        "Q70ArgumentoAdaptadorInvocacion"
    * @throws Q70UtilidadesExcepcion 
    * 
	*/
	public void makeMap (Object objOrigenContexto,Object objDestinoInvocacion) throws Q70UtilidadesExcepcion{
	
		DynaBean dynaBean=null;
				
		//It is searched the attribute "tipoArgumento" in the XML file
		Q70UtilidadesXML.searchNodeAtribute(nodoMapa,strXMLTipoArgumento);
		
		// It is searched the attribute "nombreArgumento" in the XML file
		String strNombreArgumento=Q70UtilidadesXML.searchNodeAtribute(nodoMapa,strXMLNombreArgumento);
				
		dynaBean=new Q70ObjetoContextoInicial(objOrigenContexto).getInicialDynaBean();
		
		// Create the necessary objects
		Object objValorContexto=null;
		
		// It is checked the destination object
		if (objDestinoInvocacion instanceof Q70InformacionInvocacion) {
			// A new adapter per call wraps the invocation. The parameters and types it collects
			// are then copied onto the invocation unless the destination is itself an adapter.
			argumentoAdaptadorInvocacion = new Q70ArgumentoAdaptadorInvocacion((Q70InformacionInvocacion)objDestinoInvocacion);					
			
			//Dynamic bean get is called, it returns the dynamic bean's value with the name "strNombreArgumento"
			objValorContexto=dynaBean.get(strNombreArgumento);
			// The parameter type is the value's runtime class, so an ArrayList value registers
			// ArrayList, not List. A null context value throws NullPointerException here.
			argumentoAdaptadorInvocacion.addElement(objValorContexto,objValorContexto.getClass());
			
			// The adapted argument is given to the invocation information. 
			if (objDestinoInvocacion instanceof Q70ArgumentoAdaptadorInvocacion)
				((Q70ArgumentoAdaptadorInvocacion) objDestinoInvocacion).addElement(objValorContexto,objValorContexto.getClass());
			else {
				((Q70InformacionInvocacion)objDestinoInvocacion).setParametros(argumentoAdaptadorInvocacion.getParametros());
				((Q70InformacionInvocacion)objDestinoInvocacion).setTipoParametros(argumentoAdaptadorInvocacion.getTipoParametros());
			}
																																		
		} else {
			// Any destination that is not a Q70InformacionInvocacion, null included, is rejected
			// before any context value is read.
			throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_MAPEADOR",
					"Q70MapaPropiedadArgumento", "makeMap", "El número de objectos del Q70ArgumentoAdaptadorInvocacion no coincide con el número de nombres");
		}
	}
}
