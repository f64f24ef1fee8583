/*
 * Security handler whose checks grant modify and read access for every context type. It also has a
 * private helper that reads the current user id from the logging manager's common data.
 */
package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.infraestructura.logs.base.Q70GestorLogs;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.io.Serializable;

public class Q70SeguridadPorUsuarioContextoEJIE implements Q70ManejadorSeguridadContextoEJIE, Serializable{
	
	private static Q70Traza traza=Q70Traza.getSingleton();
	private final static String ID_COMPONENTE="SEGURIDADPORUSUARIO";
	
	public boolean isModificable(String tipoContexto) {
		return true;
	}
	
	public boolean isConsultable(String tipoContexto) {
		return true;
	}
	
	/**
	 * Any RuntimeException along the lookup chain is traced at ERROR and yields null instead of
	 * propagating.
	 */
	private String getSesionUsuarioActiva(){
		String usuario=null;
		
		try{
			usuario=Q70GestorLogs.getSingleton().getCommonDataManager().getData().getIdUsuario();
			if(traza.isTraceActive())
				traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "Usuario activo..."+usuario);
		}catch(RuntimeException ex){
			if(traza.isTraceActive())
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Usuario no Existente en hebra.");
		}
		return usuario;
	}
	
}
