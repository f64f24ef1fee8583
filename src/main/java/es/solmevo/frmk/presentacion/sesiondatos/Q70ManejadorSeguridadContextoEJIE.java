/*
 * Contract that answers, per context type name, whether that type may be modified or read.
 */
package es.solmevo.frmk.presentacion.sesiondatos;

public interface Q70ManejadorSeguridadContextoEJIE{

	
	
	public boolean isModificable(String tipoContexto);
	public boolean isConsultable(String tipoContexto);

	
}
