/*
 * Copies each property of the source object onto the same-named property of the target, after
 * wrapping both as commons-beanutils DynaBeans. The property list comes from the source's
 * DynaClass, so properties that exist only on the target are left untouched. Source properties the
 * target rejects with IllegalArgumentException are skipped one at a time without stopping the
 * copy.
 */
package es.solmevo.frmk.infraestructura.utilidades.mapeador.mapas;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70Mapa;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70ObjetoContextoFinal;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70ObjetoContextoInicial;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;

public class Q70MapaTodas implements Q70Mapa{

	public void makeMap(Object objetoInicial, Object objetoFinal) throws Q70UtilidadesExcepcion {
		DynaBean inicialDynaBean = new Q70ObjetoContextoInicial(objetoInicial).getInicialDynaBean();
		DynaBean finalDynaBean = new Q70ObjetoContextoFinal(objetoFinal).getFinalDynaBean();
		String nombreCampo = null;
		int numPropiedades = 0;
		DynaClass clase = inicialDynaBean.getDynaClass();
		DynaProperty[] propiedades = clase.getDynaProperties();
		numPropiedades = propiedades.length;
		// Only IllegalArgumentException is caught for each property; any other runtime failure
		// ends the loop, and properties copied before it stay copied.
		for (int indice=0; indice < numPropiedades; indice++){
			try{
				nombreCampo = propiedades[indice].getName();
				finalDynaBean.set(nombreCampo, inicialDynaBean.get(nombreCampo));
				
			}catch (IllegalArgumentException e){
				// Se ignora: la propiedad no existe en el DynaBean de destino
			}
		}
	}
}
