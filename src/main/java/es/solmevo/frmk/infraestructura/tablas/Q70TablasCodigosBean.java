package es.solmevo.frmk.infraestructura.tablas;

import java.util.Collection;

/**
 * <p>
 * Clase Bean que se utilizará desde las vistas para almacenar los datos de la tabla
 * cargada desde la BBDD mediante la invocación del método <code>selectRecordsFromTable()</code> de
 * la clase <code>Q70GestorTablasCodigos</code>.
 * </p>
 *
 */
public class Q70TablasCodigosBean {

	//Devuelve colección de opciones posibles
    private Collection optionsCollection = null;
    public Collection getOptionsCollection() {
        return optionsCollection;
    }
    public void setOptionsCollection(Collection optionsCollection) {
        this.optionsCollection = optionsCollection;
    }

    //Devuelve colección de opciones seleccionadas
    private Collection selectedOptionsCollection = null;
    public Collection getSelectedOptionsCollection(){
    	return selectedOptionsCollection;
    }
    public void setSelectedOptionsCollection(Collection selectedOptionsCollection) {
        this.selectedOptionsCollection = selectedOptionsCollection;
    }

    public String toString() {
    	// For options [a,b] and selected [b], this gives
    	// "Q70TablasCodigosBean[options=(a,b),selectedOptions=(b)]".
    	StringBuffer sb = new StringBuffer("Q70TablasCodigosBean[options=(");

    	// If any element fails, for example a null whose toString throws, building stops and the
    	// partial text is returned without its closing brackets.
    	try {
    		if (null != optionsCollection && !optionsCollection.isEmpty()) {
    			for (Object object : optionsCollection) {
    				sb.append(object.toString()).append(",");
    			}
    			// Removes the comma appended after the last option.
    			if (sb.length()>"Q70TablasCodigosBean[options=(".length()-1)
    				sb.delete(sb.length()-1, sb.length());
    		}
    		sb.append("),selectedOptions=(");

    		if (null != selectedOptionsCollection && !selectedOptionsCollection.isEmpty()) {
    			for (Object object : selectedOptionsCollection) {
    				sb.append(object.toString()).append(",");
    			}
    			if (sb.substring(sb.length()-1, sb.length()).equals(","))
    				sb.delete(sb.length()-1, sb.length());
    		}
    		sb.append(")]");
    	} catch (Exception throwable){
    		// Si se produce algún error se devuelve lo que se haya construido hasta ese momento
    	}

    	return sb.toString();
    }
}
