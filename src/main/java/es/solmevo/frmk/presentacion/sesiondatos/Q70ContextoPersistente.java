/*
 * Base for contexts that record which first-level properties changed and push each change to
 * registered observers. The constructor that takes a persistence handler calls doGetContexto, then
 * calls doSaveContexto unless isMismoContexto returns true. notifyChanges adds the property name
 * to the modified set before any listener check, so the set fills even with no observers.
 * Serialization of this type writes only the context type and id, in that order.
 */
package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70ManejadorPersistenciaContextoEJIE;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.collections.CollectionUtils;

@SuppressWarnings({
	"nls", "rawtypes"
})
public abstract class Q70ContextoPersistente extends Q70ContextoBasico{

	// Set semantics: registering the same observer twice keeps a single entry.
	transient private Collection listeners=new HashSet(3);
	
	private transient Set listaModificados;
	
	
	public Q70ContextoPersistente(){
		super();
	}
	
	public Q70ContextoPersistente(DynaClass dc) {
		super(dc);
	}
	
	public Q70ContextoPersistente(DynaBean db, Q70ManejadorPersistenciaContextoEJIE mP, String tipoContexto, String id) {
		super(db, mP, tipoContexto, id);
		
		this.getManejadorPersistencia().doGetContexto();
		if(!this.getManejadorPersistencia().isMismoContexto())
			this.getManejadorPersistencia().doSaveContexto();
	}
	
	
	public Set getListaModificados(){
		
		// Created lazily and sized to the number of first-level properties. The DynaClass must be
		// a Q70ContextoEJIEDynaClass or the cast fails.
		if(listaModificados==null){
			DynaProperty[] listaPropiedades=((Q70ContextoEJIEDynaClass) this.getContextoDynaClass()).getPropiedadesDePrimerNivel();
			listaModificados=new HashSet(listaPropiedades.length);
		}
		
		return listaModificados;
	}
	
	public void addContextoListener(Q70ContextoEJIEObservador contextoListener){
		this.listeners.add(contextoListener);
	}
	
	public void removeContextoListener(Q70ContextoEJIEObservador contextoListener){
		this.listeners.remove(contextoListener);
	}
	
	protected void notifyChanges(String propiedad, Object valor, List listaExclusion){
		
		this.getListaModificados().add(propiedad);
		
		if(this.listeners==null)
			return;

		Collection salida;
		// With an exclusion list, CollectionUtils.subtract builds a new list of the listeners
		// minus those entries, so excluded observers are skipped. Without one, the live set is
		// iterated.
		if(listaExclusion==null)
			salida=this.listeners;
		else
			salida=CollectionUtils.subtract(this.listeners, listaExclusion);
		
		
		if (salida != null) {
			for (Iterator it=salida.iterator(); it.hasNext();){
				Q70ContextoEJIEObservador listenerSalida=null;
				try{
					// An element that is not an observer makes the cast throw ClassCastException,
					// which the catch logs with a null listener.
					listenerSalida = (Q70ContextoEJIEObservador) it.next();
					listenerSalida.update(this, this.getTipoContexto(), this.getIdContexto(), propiedad, valor);
				}catch(RuntimeException e){
					// Un observador con error no impide notificar al resto
					if(Q70ContextoBasico.traza.isTraceActive())
						Q70ContextoBasico.traza.trace("CONTEXTO",Q70TraceLevel.ERROR,"Observador ha dado error:"+listenerSalida+"..."+e.getMessage());
				}
			}
		}
	}
	
	public void writeExternal(ObjectOutput s) throws IOException{
		
		this.trazaSerializable();
				
		// readExternal must read these two strings back in the same order.
		s.writeObject(this.getTipoContexto());
		s.writeObject(this.getIdContexto());
	}
	
	
	public void readExternal(ObjectInput s) throws IOException, ClassNotFoundException{
		this.setTipoContexto((String)s.readObject());
		this.setIdContexto((String)s.readObject());
			
		this.trazaDeserializable();
	}
	
}
