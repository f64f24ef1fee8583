/*
 * Writes one value into the destination object as described by a destination node of the maps XML.
 * The node's nombre attribute names the target property, and its optional conversion attribute
 * names a converter that is applied first. The destination is wrapped as a DynaBean on each call,
 * so plain beans and DynaBeans are handled alike.
 */
package es.solmevo.frmk.infraestructura.utilidades.mapeador;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70GenerarUtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;

import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.w3c.dom.Node;

/**
 * Esta clase transfiere el dato extra&iacute;do del contexto al contexto destino.
 *
 */
public class Q70TransferenciaDestino extends Q70Transferencia {

	Node nodDestino = null;
	Object objContextoDestino = null;
	/**
	 * When true, a Q70UtilidadesExcepcion from conversion or assignment is swallowed and the
	 * destination is left without this value.
	 */
	boolean bolIgnorarExcepcion = false;
		
	String strXMLNombre = "nombre";
	String strXMLConversion = "conversion";
	
	/**
	 * Construye un Q70TransferenciaDestino
	 */
	public Q70TransferenciaDestino() {
		super();
	}
	
	/**
	 * Construye un Q70TransferenciaDestino
	 * @param nodDestino 
	 * @param objContextoDestino 
	 * @param bolIgnorarExcepcion 
	 */
	public Q70TransferenciaDestino(Node nodDestino,
                                   Object objContextoDestino,
                                   boolean bolIgnorarExcepcion) {
		super();
		this.nodDestino = nodDestino;
		this.objContextoDestino = objContextoDestino;
		this.bolIgnorarExcepcion = bolIgnorarExcepcion;
	}
	
	/**
	 * M&eacute;todo que realiza la conversi&oacute;n y asigna el dato en el contexto destino
	 * @param objDato 
	 * @throws Q70UtilidadesExcepcion 
	 */
	public void generateDestination(Object objDato) throws Q70UtilidadesExcepcion {

	    String 		strNombre 		= 	null;
        String 		strConversion 	= 	null;
        Object 		objDatoConv 	= 	null;

        DynaBean dynaBeanFinal = null;	    
	  	try{
			strNombre =Q70UtilidadesXML.searchNodeAtribute(nodDestino,strXMLNombre);
	  		strConversion=Q70UtilidadesXML.searchNodeAtribute(nodDestino,strXMLConversion);

	  		dynaBeanFinal = new Q70ObjetoContextoFinal(objContextoDestino).getFinalDynaBean();
		  	// Without a conversion attribute, the value is stored as received.
		  	if (strConversion != null){
		  		objDatoConv =coversion(strConversion,objDato);
		  	}else{
		  		objDatoConv=objDato;
		  	}
	  		
		  	try{
	  			// Only the first dot splits: "datos.total" reads property "datos", which must be a
	  			// Map, and puts the value under key "total"; "a.b.c" uses key "b.c" in map "a".
	  			if (strNombre.indexOf(".")>=0){
	  				String strContenedorProperties=strNombre.substring(0,strNombre.indexOf("."));
	  				String strProperty=strNombre.substring(strNombre.indexOf(".")+1,strNombre.length());
	  				((Map)dynaBeanFinal.get(strContenedorProperties)).put(strProperty,objDatoConv);	
	  			}else{
      		        dynaBeanFinal.set(strNombre,objDatoConv);
	  			}
            }catch (Exception exception){
	    		// Any failure here, such as a missing property, a container that is null or not a
	    		// Map, or a null nombre, becomes a utility exception.
	    		throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_MAPEADOR",
						  "Q70TransferenciaDestino",
						  "generateDestination()",
						  "No se a podido poner el valor de la propiedad en el contexto destino",
						  exception);
            } 	

		}catch(Q70UtilidadesExcepcion catExcepcion){
			// Conversion errors and assignment errors both arrive here, so the flag governs both.
			if (!bolIgnorarExcepcion){
				throw catExcepcion;
			}	
	    }
	}
}
