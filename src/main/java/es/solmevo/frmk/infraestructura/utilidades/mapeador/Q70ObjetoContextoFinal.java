package es.solmevo.frmk.infraestructura.utilidades.mapeador;

import org.apache.commons.beanutils.ConvertingWrapDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * Esta clase almacena el estado final del contexto en un dynaBean
 */
public class Q70ObjetoContextoFinal {
	private DynaBean	dynaBeanFinal		=	null;

	/**
	 * Construye un objeto contexto final 
	 *
	 */
	public Q70ObjetoContextoFinal() {
		super();
	}

	/**
	 * Construye un objeto contexto final 
	 * @param objContexto
	 */
	public Q70ObjetoContextoFinal(Object objContexto) {
		super();
		// A DynaBean is written directly. Any other object is wrapped in a ConvertingWrapDynaBean,
		// which converts values to the property type and writes through to the object.
		if (objContexto instanceof DynaBean){
			this.dynaBeanFinal = (DynaBean) objContexto;
		}else{
			this.dynaBeanFinal = new ConvertingWrapDynaBean(objContexto);
		}	
	}
	
	/**
	 * Obtiene el estado final del contexto
	 * @return DynaBean
	 */
	public DynaBean getFinalDynaBean(){
		return this.dynaBeanFinal;
	}
}
