package es.solmevo.frmk.infraestructura.utilidades.mapeador.converters;

import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70ConverterMapeador;

/**
 * This class implements the fuction trim, wich is a conversion type (Q70ConverterMapeador).Wait the information in form
 * trim(). This implies that function trim(), call to Java.
 * 
 */
public class Q70trimConverter implements Q70ConverterMapeador {

	// function's information
	Object objInformacion=null;
	
	public void setConvertInformation(Object object){
		this.objInformacion=object;
	}

	/**
	 * Arguments in the conversion text have no effect. The value must be a non-null String, and
	 * only characters up to U+0020 are stripped from both ends.
	 */
	public Object convert (Class type, Object value){
		String strValor=(String) value;
		//Call trim() in Java
		return strValor.trim();
	}

}
