package es.solmevo.frmk.infraestructura.utilidades.mapeador;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70GenerarUtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;

import org.apache.commons.beanutils.Converter;

/**
 * Esta clase abstracta es la super clase para las clases destino
 * y fuente de transferencia. 
 *
 */
public abstract class Q70Transferencia {
	

	/**
	 * M&eacute;todo de conversi&oacute;n que convierte el dato segun las reglas de conversi&oacute;n 
	 * @param strConversion
	 * @param objValor
	 * @return Object converted value
	 * @throws Q70UtilidadesExcepcion 
	 */
	protected Object coversion(String strConversion, Object objValor) throws Q70UtilidadesExcepcion {
		
		Object objConverter								=	null;
		Object objValorConvertir						=	null;
		// The whole conversion text, parentheses included, goes to setConvertInformation, so the
		// converter reads its own argument. A loaded class that is not a Converter fails with
		// ClassCastException below.
		objConverter= new Q70CargarConverter(strConversion).getConverter();
		if (objConverter instanceof Q70ConverterMapeador){
			((Q70ConverterMapeador)objConverter).setConvertInformation(strConversion);
		}
		objValorConvertir = convetirRegistrando(objValor,(Converter)objConverter);
 		return objValorConvertir;  
	}	
    
	/**
	 * M&eacute;todo de conversi&oacute;n 
	 * @param objValorConvertir 
	 * @param objConverter 
	 * @return Object
	 * @throws Q70UtilidadesExcepcion 
	 */
	private static synchronized Object convetirRegistrando(Object objValorConvertir, Converter objConverter)
			throws Q70UtilidadesExcepcion
	{
		Object objValortAux 		= 	null;
		
		// Un valor nulo no tiene clase para la que registrar el converter: queda nulo, como sin conversión
		if (objValorConvertir == null)
			return null;
		
		// The method is static and synchronized because it temporarily changes the global
		// ConvertUtils registry, so callers from all instances run one at a time.
		if (Q70ConverterUtilsMapeador.isConverterRegistered(objConverter,objValorConvertir))
		{
			// The value's own class is passed as the target type, so the converter alone decides
			// what type comes back.
			objValortAux =  Q70ConverterUtilsMapeador.convert(objValorConvertir,objValorConvertir.getClass());
		}else{
			// The previous converter for that class is saved and then restored in the finally
			// block after deregistering. The registry therefore ends as it began, even when the
			// conversion fails.
			Converter converterOld = Q70ConverterUtilsMapeador.lookup(objValorConvertir.getClass());
			Q70ConverterUtilsMapeador.register(objConverter,objValorConvertir.getClass());
			try{
				objValortAux =  Q70ConverterUtilsMapeador.convert(objValorConvertir,objValorConvertir.getClass());
			}catch (Exception exception){
	    		throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_MAPEADOR",
						  "Q70Transferencia",
						  "convertir()",
						  "Error en la conversion",
						  exception);
			}finally{
				Q70ConverterUtilsMapeador.deregister(objValorConvertir.getClass());
				if (converterOld != null ){
					Q70ConverterUtilsMapeador.register(converterOld,objValorConvertir.getClass());
				}
			}
		}
		return objValortAux;
	}
}
