package es.solmevo.frmk.infraestructura.utilidades.mapeador.converters;

import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70ConverterMapeador;

/**
 * This class implements the function tolowercase, which is a conversion type (Q70ConverterMapeador). Waiting the information in form
 * tolowercase(). This implies that function toLowerCase() called to Java
 * 
 */
public class Q70tolowercaseConverter implements Q70ConverterMapeador {
	
	// function's information
	private Object objInformacion=null;
	
	public void setConvertInformation(Object object){
		this.objInformacion=object;
	}

	/**
	 * Only the value is used, so "tolowercase()" and "tolowercase(y)" behave alike. The value must
	 * be a non-null String, and lowercasing follows the default locale.
	 */
	public Object convert (Class type, Object value){
		String strValor=(String) value;
		// Call toLowerCase() in Java
		return strValor.toLowerCase();
	}

}
