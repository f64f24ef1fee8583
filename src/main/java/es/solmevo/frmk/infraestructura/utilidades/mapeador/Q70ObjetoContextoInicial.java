package es.solmevo.frmk.infraestructura.utilidades.mapeador;

import org.apache.commons.beanutils.ConvertingWrapDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * Esta clase almacena el estado inicial del contexto en un dynaBean
 * 
 */
public class Q70ObjetoContextoInicial {
	private DynaBean	dynaBeanInicial		=	null;

	/**
	 * Construye un objeto contexto inicial 
	 */
	public Q70ObjetoContextoInicial() {
		super();
	}

	/**
	 * Construye un objeto contexto inicial y cargarlo con un objeto de entrada
	 * @param objContexto
	 */
	public Q70ObjetoContextoInicial(Object objContexto) {
		super();
		// A DynaBean is read directly. Any other object is wrapped in a ConvertingWrapDynaBean
		// that reads the object's properties through its getters.
		if (objContexto instanceof DynaBean){
			this.dynaBeanInicial = (DynaBean) objContexto;
		}else{
			this.dynaBeanInicial = new ConvertingWrapDynaBean(objContexto);
		}	
	}
	
	/**
	 * Obtiene el estado inicial del dynaBean
	 * @return DynaBean
	 */
	public DynaBean getInicialDynaBean(){
		return this.dynaBeanInicial;
	}
}
