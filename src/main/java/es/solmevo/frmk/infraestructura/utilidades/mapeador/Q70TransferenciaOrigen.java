package es.solmevo.frmk.infraestructura.utilidades.mapeador;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements the origin transfer's mechanism based on properties Sample:<transferencia>   <origen nombre="mensaje" conversion="tolowercase(y)" 
 * /><origen nombre="mensaje.n" conversion="substring(0,2)"/>   <destino nombre="mensaje.strPrueba1" />    <destino nombre="mensaje.strPrueba3" /></transferencia>
 * 
 */
public class Q70TransferenciaOrigen extends Q70Transferencia {

	/**Node that contains the information of all the origins */
	NodeList nodeListOrigenes=null;
	
	/**Object context of beginning */
	Object  objContextoOrigen=null;
	
	/**Final object of the origin of the transfer */
	Object objOrigenFinal=null;
	
	/**indicates if it ignores or not the exceptions that are presented in map's handler. By default takes it like "false" */
	boolean bolIgnorarExcepcion=false;
	
	String strXMLNombre="nombre";
	String strXMLConversion="conversion";
	String strXMLIgnorarExcepcion="ignorarExcepcion";
	
	public Q70TransferenciaOrigen(){}
	
	public Q70TransferenciaOrigen(NodeList nodeListOrigenes, Object objContextoOrigen, boolean bolIgnorarExcepcion ){
		this.nodeListOrigenes=nodeListOrigenes;
		this.objContextoOrigen=objContextoOrigen;
		this.bolIgnorarExcepcion=bolIgnorarExcepcion;
	}
	
	/**
	 * This method generates the origin object of the transfer and returns it as a object
	 * 
	 * @return Object origin object transfered 
	 * @throws Q70UtilidadesExcepcion
	 */
	public Object generateOrigin () throws Q70UtilidadesExcepcion{

		// Needs the list from the three-argument constructor; the no-argument constructor leaves
		// it null. An empty list returns the current objOrigenFinal, which is null on a new
		// instance.
		int intTamano=nodeListOrigenes.getLength();
		
		for (int i=0 ; i < intTamano ;i++){
			try{
				Node node=nodeListOrigenes.item(i);
				String strNombre=Q70UtilidadesXML.searchNodeAtribute(node,strXMLNombre);
				String strConversion=Q70UtilidadesXML.searchNodeAtribute(node,strXMLConversion);
				//Get the object value of the origin 
				Object objOrigen=new Q70ObjetoContextoInicial(objContextoOrigen).getInicialDynaBean().get(strNombre);
				Object objOrigenConversion=null;
				
				//If the transfer demands of a conversion it is activated coversion()
				if (strConversion!=null)
					objOrigenConversion=coversion(strConversion, objOrigen );
				else objOrigenConversion=objOrigen;
				
				// With several origins only String results are joined, in document order: "Ab"
				// then "cd" gives "Abcd", and other types are skipped. A single origin passes
				// through whatever its type.
				if (intTamano>1) {
					//It is checked if the origin and final origin are of type String
					if (objOrigenConversion instanceof String){
						// objOrigenFinal is never reset, so a second call on the same instance
						// appends to the first result. The map classes build one instance per
						// transfer.
						if ( objOrigenFinal==null) objOrigenFinal=(String) objOrigenConversion;
						else objOrigenFinal=((String)objOrigenFinal).concat((String) objOrigenConversion);
	    			}	    		  			    			    		    			
				} else objOrigenFinal=objOrigenConversion;				
			} catch(Q70UtilidadesExcepcion excepcion){
				// With ignorarExcepcion true a failing origin is skipped and the remaining ones
				// still run. Other exception types always propagate.
				if (!bolIgnorarExcepcion)
					throw excepcion;
			}
		}
		//Returns the origin object transfer. 
		return objOrigenFinal;
	}
	
	/**
	 * Gets the object of the origin of the transfer
	 * 
	 * @return Object object of the origin of the transfer
	 */
	public Object getObjOrigin (){
		// Null until generateOrigin has produced a value.
		return objOrigenFinal;
	}

}
