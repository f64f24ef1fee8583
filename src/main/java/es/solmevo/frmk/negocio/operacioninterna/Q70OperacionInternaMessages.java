package es.solmevo.frmk.negocio.operacioninterna;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Colección de mensajes emitidos durante la ejecución de una operación interna.
 * </p>
 */
public class Q70OperacionInternaMessages implements Serializable {

	public static final String GLOBAL_MESSAGE = "es.solmevo.frmk.negocio.operacioninterna.GLOBAL_MESSAGE";
	
	/**
	 * Maps each property name to an item holding its messages in the order they were added, plus
	 * the rank the property got when it received its first message.
	 */
	protected HashMap messages = new HashMap();	
	/**
	 * Next rank to hand out. It grows by one for each property that gets its first message.
	 */
	protected int iCount = 0;
	
	
	/**
	 * <p>Constructor de la clase.
	 * </p>
	 */
	public Q70OperacionInternaMessages(){}
	
	/**
	 * <p>Constructor de la clase.
	 * </p>
	 * @param  messages Colección de mensajes para ser añadidos durante la creación del objeto.
	 */
	public Q70OperacionInternaMessages(Q70OperacionInternaMessages messages){
		// Copies every message of the given collection. A null argument leaves this collection
		// empty.
		this.add(messages);		
	}

	/**
	 * <p>Añade un mensaje a la colección para una propiedad.
	 * </p>
	 * @param  sProperty Propiedad a la cual se encuentra asociado el mensaje.
	 * @param  message Mensaje a añadir.
	 */
	public void add( String sProperty, Q70OperacionInternaMessage message ){		
		OperacionInternaMessageItem item = (OperacionInternaMessageItem)this.messages.get(sProperty);
		List list = null;
		// Only the first message for a property creates its list and takes a rank. Properties are
		// therefore ordered by when they first got a message, not by later additions.
		if(item==null){
			list = new ArrayList();
			item = new OperacionInternaMessageItem(list,iCount++);
			this.messages.put(sProperty,item);
		}else{
			list = item.getList();
		}
		// Duplicates are kept, so the same message added twice is returned twice.
		list.add(message);
	}

	/**
	 * <p>Permite añadir todos los mensajes pasados como parámetro
	 * a la colección actual.
	 * </p>
	 * @param  messages Colección de mensajes a añadir.
	 */
	public void add( Q70OperacionInternaMessages messages ){					
		if (messages == null)
			return;	
		// Properties are read in HashMap key order, so they get new ranks here in that order
		// rather than in the source's order.
		for ( Iterator it = messages.properties(); it.hasNext(); ){
			String sPropiedad = (String)it.next();						
			for(Iterator itId = messages.get(sPropiedad); itId.hasNext();){					
				this.add(sPropiedad,(Q70OperacionInternaMessage)itId.next());					
			}
		}		
	}
	
	/**
	 * <p>Elimina todos lo mensajes de la colección.
	 * </p>
	 */
	public void clear(){ 
		this.messages.clear();
	}

	/**
	 *  Comprueba si existen mensajes en la colección.
	 * @return true si la colección està vacia y false en otro caso.
	 */
	public boolean empty(){ 
		return this.isEmpty();
	}

	/**
	 * Comprueba si existen mensajes en la colección.
	 * @return true si la colección està vacia y false en otro caso.
	 */
	public boolean isEmpty(){ 
		// A property is only put in the map together with a message, so an empty map means no
		// messages at all.
		return this.messages.isEmpty();
	}

	/**
	 * <p>Devuelve un iterador sobre la colección de mensajes.
	 * </p>
	 * @return Un iterator sobre la colección de mensajes.
	 */
	public Iterator get(){
		if(this.messages.isEmpty()){
			return Collections.EMPTY_LIST.iterator();
		}
		
		List listaResultados = new ArrayList();
		List listaOrdenada = new ArrayList();
		for(Iterator it = this.messages.values().iterator();it.hasNext();){
			listaOrdenada.add(it.next());
		}		
		// Ranks start at 0 and go up by one, so the difference gives the ascending order. Example:
		// A (rank 0) holds [m1, m3] and B (rank 1) holds [m2], which yields m1, m3, m2.
		Collections.sort(listaOrdenada,new Comparator(){
			public int compare(Object object1, Object object2){
				return (((OperacionInternaMessageItem)object1).getOrder() - ((OperacionInternaMessageItem)object2).getOrder());
			}
		});
		for(Iterator it2 = listaOrdenada.iterator();it2.hasNext();){
			OperacionInternaMessageItem item = (OperacionInternaMessageItem)it2.next();			
			for(Iterator it3 = item.getList().iterator();it3.hasNext();){
				listaResultados.add(it3.next());				
			}
		}
		
		return listaResultados.iterator();
	}
	
	/**
	 * <p>Devuelve un iterador sobre los mensajes asociados para una propiedad determinada.
	 * </p>
	 * @param  sProperty Propiedad a la cual se encuentran asociados mensajes.
	 * @return Un iterator sobre la lista de mensajes.
	 */
	public Iterator get( String sProperty ){		
		OperacionInternaMessageItem item = (OperacionInternaMessageItem)this.messages.get(sProperty);
		if(item==null){
			return Collections.EMPTY_LIST.iterator();
		}else{
			// The iterator runs over the item's own list, not over a copy.
			return item.getList().iterator();
		}		
	}
	
	/**
	 * <p>Devuelve un iterador sobre los nombres de propiedad asociados.
	 * </p>
	 * @return Un iterator iterator sobre las propiedades que tienen asociados mensajes.
	 */
	public Iterator properties(){
		return this.messages.keySet().iterator();
	}

	/**
	 * <p>Devuelve el tamaño de la colección de mensajes.
	 * </p>
	 * @return El tamaño de la colección de mensajes.
	 */
	public int size(){ 
		int result = 0;
		for(Iterator it = this.messages.values().iterator();it.hasNext();){
			result = result + ((OperacionInternaMessageItem)it.next()).getList().size();
		}
		return result;
	}
	
	/**
	 * Devuelve el tamaño de la colección de mensajes para una propiedad
	 * concreta.
	 * @return El tamaño de la colección de mensajes para una propiedad
	 * concreta.
	 */
	public int size( String sProperty ){ 
		OperacionInternaMessageItem item = (OperacionInternaMessageItem)this.messages.get(sProperty);
		if(item==null){
			return 0;
		}else{
			return item.getList().size();
		}		
	}
	
	/**
	 * Per-property entry: the property's message list and its rank for get().
	 */
	protected class OperacionInternaMessageItem implements Serializable{
		
		protected List list = null;
		protected int iOrder = 0;
		
		public OperacionInternaMessageItem(List list,int iOrder){
			this.list = list;
			this.iOrder = iOrder;
		}
		
		public List getList() {
			return list;			
		}
		public void setList(List list) {
			this.list = list;			
		}
		public int getOrder() {
			return iOrder;			
		}
		public void setOrder(int order) {
			iOrder = order;			
		}	
		
	}
	
}
