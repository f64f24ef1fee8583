/*
 * User-session context that adds an in-memory session counter to the persistent context. Its
 * serialized form is exactly the parent's type and id.
 */
package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70ManejadorPersistenciaContextoEJIE;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;

@SuppressWarnings("nls")
public class Q70ContextoSesionUsuario extends Q70ContextoPersistente {
	

	
	
	/**
	 * Public name constants for the counters and last-access values of user and application-group
	 * sessions. Nothing in this class reads them.
	 */
	public static final String CONTADOR_SESIONESUSUARIO="contadorSesionesUsuario";
	public static final String LAST_ACCESS_SESIONESUSUARIO="lastAccessUsuario";
	public static final String CONTADOR_SESIONESGRUPOAPLICACION="contadorSesionesGrupoAplic";
	public static final String LAST_ACCESS_SESIONESGRUPOAPLICACION="lastAccessGrupoAplic";
	
	
	/**
	 * Transient and never written by writeExternal, so a deserialized instance starts again at 0.
	 */
	transient private int contadorSesiones=0;
	
	
	public Q70ContextoSesionUsuario(){
		super();
	}
	
	public Q70ContextoSesionUsuario(DynaClass dynaClass) {
		super(dynaClass);
	}
	
	public Q70ContextoSesionUsuario(DynaBean db, Q70ManejadorPersistenciaContextoEJIE mP, String tipoContexto, String id) {
		super(db, mP, tipoContexto, id);
	}
	
	
	public void writeExternal(ObjectOutput s) throws IOException{
		super.writeExternal(s);
	}
	
	public void readExternal(ObjectInput s) throws IOException, ClassNotFoundException{
		super.readExternal(s);
	}
	
	
	
	public int getContadorSesiones() {
		return this.contadorSesiones;
	}
	
	public void incremetarContadorSesiones(){
		this.contadorSesiones++;
	}
	
	/**
	 * No lower bound: more decrements than increments give a negative count, e.g. one increment
	 * then two decrements leaves -1.
	 */
	public void decrementarContadorSesiones(){
		this.contadorSesiones--;
	}
}
