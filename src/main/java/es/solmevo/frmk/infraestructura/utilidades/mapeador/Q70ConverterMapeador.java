package es.solmevo.frmk.infraestructura.utilidades.mapeador;

import org.apache.commons.beanutils.Converter;

/**
 * Interfaz que los converters usados por el mapeador han de implementar.
 *
 */
public interface Q70ConverterMapeador extends Converter {
	/**
	 * M&eacute;todo que se llama para informar del arguemento de conversion especificado opcionalmente en la definición del mapa
	 * 
	 * @param objConvertInformation
	 */
	public void setConvertInformation(Object objConvertInformation);
}
