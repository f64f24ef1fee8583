package es.solmevo.frmk.infraestructura.utilidades.mapeador;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;

/**
 * Esta Clase extiende de ConvertUtils de org.apache.commons.beanutils y lo &uacute;nico que
 * hace es exponer el m&eacute;todo isConverterRegistered que valida si un converter est&aacute;
 * registrado.
 * 
 */
public class Q70ConverterUtilsMapeador extends ConvertUtils {

	/**
	 * M&eacute;todo que comprueba si un converter est&aacute; registrado para la clase del objeto.
	 * @param objConverter
	 * @param objFuenteConversion
	 * @return flag
	 */
	public static boolean isConverterRegistered(Converter objConverter, Object objFuenteConversion) {
		boolean flag = false;
		// Compares by identity with the converter registered for the value's runtime class. A null
		// value throws NullPointerException.
		if (lookup(objFuenteConversion.getClass()) == objConverter)
			flag = true;
		return flag;
	}
	
	/**
	 * M&eacute;todo que tansforma un objeto a un objeto de la clase especifica
	 * @param objFuenteConversion 
	 * @param classDestino 
	 * @return Object
	 */
	public static Object convert(Object objFuenteConversion, Class classDestino) {
		// Looks up by destination class. If nothing is registered for it, lookup returns null and
		// this throws NullPointerException.
		return lookup(classDestino).convert(classDestino, objFuenteConversion);
	}
}
