package es.solmevo.frmk.infraestructura.utilidades.mapeador.converters;

import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70ConverterMapeador;

/**
 * This class implements the function replace, which is a conversion type (Q70ConverterMapeador). Waiting the information in form
 * replace(z,x). This implies that all the characters z that founds will be changed by the x character
 * 
 */
public class Q70replaceConverter implements Q70ConverterMapeador {

	// function's information
	private Object objInformacion=null;
	
	public void setConvertInformation(Object object){
		this.objInformacion=object;
	}
	
	public Object convert (Class type, Object value){
		String strInformacion=(String) objInformacion;
		String strValor=(String) value;
		// From "replace(z,x)" only the first character of each argument is used, spaces included,
		// so "replace(ab, c)" turns every 'a' into ' '. An empty argument or a non-String value
		// throws.
		String strCaracterZ=strInformacion.substring(strInformacion.indexOf("(")+1,strInformacion.indexOf(","));
		String strCaracterX=strInformacion.substring(strInformacion.indexOf(",")+1,strInformacion.indexOf(")"));
				
		// Replaces all the characters z by x characters in strvalor 
		return strValor.replace(strCaracterZ.toCharArray()[0],strCaracterX.toCharArray()[0]);
	}

}
