/*
 * Gives this Struts dynamic form a readable toString: for each property declared in its DynaClass
 * it writes a line with type, name and current value, opening arrays, Lists and Maps into brace
 * lists.
 */
package es.solmevo.frmk.presentacion.operacion.datos;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaProperty;
import org.apache.struts.action.DynaActionForm;

public class Q70ContextoOperacionDePresentacion extends DynaActionForm {
	
	public String toString () {
		Object valor;
	 	int length; 
	  	DynaProperty[] properties; 
	  	StringBuffer buffer;
	    Iterator iterator;
	    String key;
	    int count;
	    
	    buffer = new StringBuffer("Q70ContextoOperacionDePresentacion");
	    buffer.append("\ndynaClass=");
	    buffer.append(this.getDynaClass().getName());
	    properties = this.getDynaClass().getDynaProperties();
	    // A null property list counts as empty, leaving only the header and dynaClass lines.
	    properties = (properties != null) ? properties : new DynaProperty[0];    
	    
	    for (int i=0; i< properties.length; i++) {
	        buffer.append("\n");    
	    	// getType() is a Class, so a String field prints as "class java.lang.String nombre="
	    	// and an int as "int edad=".
	    	buffer.append(properties[i].getType() + " ");
	    	buffer.append(properties[i].getName());
	    	buffer.append('=');
	        valor = this.get(properties[i].getName());
	        
	        // Null goes first, as the next branch calls getClass() on the value.
	        if (valor == null) {
	        	buffer.append("<NULL>");
	        }	        	
	        else if (valor.getClass().isArray()) {
	            // Array.get boxes primitive elements, so an int[] of 1 and 2 prints as {1,2}.
	            length = Array.getLength(valor);
	            buffer.append("{");
	            
	            for (int iar=0; iar<length ; iar++) {
	                if (iar > 0)
	                    buffer.append(',');
	                buffer.append(Array.get(valor, iar));
	            }
	            buffer.append("}");
	        }
	        else if (valor instanceof List) {
	            length = ((List)valor).size();
	            buffer.append("{");
	    
	            for (int iar=0; iar<length ; iar++) {
	                if (iar > 0)
	                    buffer.append(',');
	                buffer.append(((List)valor).get(iar));
	            }
	            buffer.append("}");        	    	
	        }
	        else if (valor instanceof Map) {
	        	count = 0;
	        	iterator = ((Map)valor).keySet().iterator();	        	
	            	
	        	buffer.append("{");
	        	while (iterator.hasNext()) {
	        		
	        		if (count > 0)
	        			buffer.append(',');
	        		
	        		count++;
	        		// Keys are cast to String; entries print as {a=1,b=2} in the map's own
	        		// iteration order.
	        		key = (String)iterator.next();
	        		buffer.append(key);
	        		buffer.append('=');
	        		buffer.append(((Map)valor).get(key));
	        	}
	        	buffer.append("}");
	        }
	        else {
	        	buffer.append(valor);
	        }
	    }
	    return buffer.toString();
	}
}
