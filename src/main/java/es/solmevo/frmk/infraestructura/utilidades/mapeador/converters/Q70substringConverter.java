package es.solmevo.frmk.infraestructura.utilidades.mapeador.converters;

import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70ConverterMapeador;

/**
 * This class implements the function substring, which is a conversion type (Q70ConverterMapeador). Waiting the information in form
 * substring(n,m). This implies that function substring () called to Java
 * 
 */
public class Q70substringConverter implements Q70ConverterMapeador {
	
	// function's information
	private Object objInformacion=null;
	
	public void setConvertInformation(Object object){
		this.objInformacion=object;
	}

	public Object convert (Class type, Object value){
		String strInformacion=(String) objInformacion;
		String strValor=(String) value;
		// "substring(0,2)" on "mensaje" gives "me". Both bounds go through Integer.parseInt, so a
		// space before a number throws, and so does an end past the value's length.
		String strBeginning=strInformacion.substring(strInformacion.indexOf("(")+1,strInformacion.indexOf(","));
		String strEnd=strInformacion.substring(strInformacion.indexOf(",")+1,strInformacion.indexOf(")"));
		
		// Call substring(x,y) in Java with the values need
		return strValor.substring(Integer.parseInt(strBeginning), Integer.parseInt(strEnd));
	}

}
