/*
 * Process-wide registry of hierarchical contexts grouped by type name, held in two parallel static
 * lists. The name at index i of contextoNivelesId owns the Map of id to context at index i of
 * contextoNiveles. Every method is static synchronized, so all callers share one class-level lock.
 * Types are never removed once added; reconfigure only empties the maps of three named types.
 */
package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70ContextoEJIERuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Q70ContextosEnMemoriaManejador {

	/**
	 * Both lists must stay the same length and aligned; only addContexto grows them.
	 */
	private static List contextoNiveles=new ArrayList(4);
	private static List contextoNivelesId=new ArrayList(4);

	public static Q70Traza traza=Q70Traza.getSingleton();
	
	
	private static final String ID_COMPONENTE="CTXGLOBALESDISPATCHER";
	
	
		
	public static synchronized void reconfigure(){

		int pos=contextoNivelesId.indexOf("SISTEMATECNICO");
		if(pos!=-1){
			Map map=(Map) contextoNiveles.get(pos);
			map.clear();
		}
		
		pos=contextoNivelesId.indexOf("ENTIDAD");
		if(pos!=-1){
			Map map=(Map) contextoNiveles.get(pos);
			map.clear();
		}

		pos=contextoNivelesId.indexOf("DEPARTAMENTO");
		if(pos!=-1){
			Map map=(Map) contextoNiveles.get(pos);
			map.clear();
		}

	}
	
	/**
	 * A second context with the same type and id replaces the first in its map.
	 */
	public static synchronized void addContexto(Q70ContextoJerarquicoEJIE contexto){
		
		// For a new type, the name is appended first, so indexOf returns the last index. That
		// index equals the size of the map list, so the map lands at the matching position; e.g. a
		// first type ENTIDAD gets index 0 in both lists.
		if(!contextoNivelesId.contains(contexto.getTipoContexto())){
			HashMap map=new HashMap(5);
			contextoNivelesId.add(contexto.getTipoContexto());
			contextoNiveles.add(contextoNivelesId.indexOf(contexto.getTipoContexto()), map);
		}

		((Map) contextoNiveles.get(contextoNivelesId.indexOf(contexto.getTipoContexto()))).put(contexto.getIdContexto(), contexto);
	}
	
	public static synchronized void removeContexto(String tipoContexto, String idContexto){
		
		int pos=contextoNivelesId.indexOf(tipoContexto);
		// An unknown type is ignored silently, unlike getContexto, which throws.
		if(pos==-1){return;}
		
		((Map) contextoNiveles.get(pos)).remove(idContexto);
	}
	
	
	public static synchronized Q70ContextoEJIE getContexto(String tipoContexto, String idContexto){

		int pos=contextoNivelesId.indexOf(tipoContexto);
		if(pos==-1){
			throw new Q70ContextoEJIERuntimeException(ID_COMPONENTE, Q70ContextosEnMemoriaManejador.class.toString(), "getContextoSesion(String tipoContexto, String idContexto)", "Tipo de contexto no existe:'"+tipoContexto+"','"+idContexto+"'", null);
		}
		
		Q70ContextoEJIE nivel=(Q70ContextoEJIE) ((Map) contextoNiveles.get(pos)).get(idContexto);
		
		// A missing id, or an id mapped to null, ends in an exception, never a null return.
		if(nivel==null)
			throw new Q70ContextoEJIERuntimeException(ID_COMPONENTE,Q70ContextosEnMemoriaManejador.class.toString(), "getContextoSesion(String tipoContexto, String idContexto)", "Contexto no existe con el identificativo:'"+tipoContexto+"','"+idContexto+"'", null);
		
		return nivel;
	}
	
	
	public static synchronized Collection getContextosDeTipo(String tipoContexto){

		int pos=contextoNivelesId.indexOf(tipoContexto);
		if(pos==-1){
			throw new Q70ContextoEJIERuntimeException(ID_COMPONENTE,Q70ContextosEnMemoriaManejador.class.toString(), "getIdContextos(String tipoContexto)", "Tipo de contexto no existe:'"+tipoContexto+"'", null);
		}

		// Copia: se recorre fuera del bloqueo
		return Collections.unmodifiableCollection(new ArrayList(((Map) contextoNiveles.get(pos)).values()));
		
	}
	
}
