package es.solmevo.frmk.infraestructura.utilidades.mapeador.converters;

import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70ConverterMapeador;

/**
 * This class implements the function touppercase, which is a conversion type (Q70ConverterMapeador). Waiting the information in form
 * touppercase(). This implies that function toUpperCase() called to Java
 * 
 */
public class Q70touppercaseConverter implements Q70ConverterMapeador {
	
	// function's information
	private Object objInformacion=null;
	
	public void setConvertInformation(Object object){
		this.objInformacion=object;
	}

	/**
	 * Arguments in the conversion text have no effect. The value must be a non-null String, and
	 * uppercasing follows the default locale.
	 */
	public Object convert (Class type, Object value){
		String strValor=(String) value;
		// Call toUpperCase() in Java
		return strValor.toUpperCase();
	}

}
