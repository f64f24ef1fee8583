package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70ManejadorPersistenciaContextoEJIE;

import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;

/**
 * Se encarga de sincronizar el contexto global mediante peticiones a la base de datos.
 * Esta clase no debe ser utilizada, se utiliza para la implementacion del framework.
 *
 */
public class Q70ContextoGlobal extends Q70ContextoPersistente {
	/**
	 * Constructor por defecto de la clase
	 */
	public Q70ContextoGlobal() {
		// Every constructor assigns the per-user security handler after the superclass constructor
		// has run, so it replaces whatever the superclass set.
		this.manejadorSeguridad = new Q70SeguridadPorUsuarioContextoEJIE();
	}
	
	public Q70ContextoGlobal(DynaClass contextoDynaClass) {
		super(contextoDynaClass);
		this.manejadorSeguridad = new Q70SeguridadPorUsuarioContextoEJIE();
	}
	/**
	 * Constructor parametrizado
	 * 
	 * @param contexto
	 * @param manejador
	 * @param tipoContexto
	 * @param idContexto
	 */
	public Q70ContextoGlobal(DynaBean contexto, Q70ManejadorPersistenciaContextoEJIE manejador, String tipoContexto, String idContexto) {
		super(contexto, manejador, tipoContexto, idContexto);
		this.manejadorSeguridad = new Q70SeguridadPorUsuarioContextoEJIE();
	}
	/**
	 * Cuando se produce un cambio, se sincroniza con la base de datos.
	 *
	 * @param nombreAtributo
	 * @param valor
	 * @param tipoSubclave
	 */
	protected void notifyChanges(final String nombreAtributo, final Object valor, final List tipoSubclave) {
		// The superclass handling runs first. The context is then saved on every change unless the
		// persistence handler reports isMismoContexto.
		super.notifyChanges(nombreAtributo, valor, tipoSubclave);
		if (!getManejadorPersistencia().isMismoContexto()) {
			getManejadorPersistencia().doSaveContexto();
		}
	}
}
