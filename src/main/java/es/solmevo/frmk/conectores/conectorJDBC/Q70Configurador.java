/*
 * Extends the context-list configurator to also collect the three JDBC cache settings. Values are
 * stored as the raw strings read, under the constant names defined in Q70ConectorJDBC.
 */
package es.solmevo.frmk.conectores.conectorJDBC;

import es.solmevo.frmk.conectores.Q70ConfiguradorConector;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Q70Configurador extends Q70ConfiguradorConector {

    private Map configuration = new HashMap(10);

    public Q70Configurador(String fichero) {
		super(fichero);
	}

    /**
     * The parent runs first so that environment variables are still collected.
     */
    public void beginProperty(String nombre, String value, String ruta, String tipo) {
        super.beginProperty(nombre, value, ruta, tipo);

		if(nombre.equals(Q70ConectorJDBC.VOLUMEN_CONECTORJDBC_CACHE)) {
		    configuration.put(Q70ConectorJDBC.VOLUMEN_CONECTORJDBC_CACHE, value);
		}
		else 
		if(nombre.equals(Q70ConectorJDBC.VOLUMEN_THREAD_CACHE)){
		    configuration.put(Q70ConectorJDBC.VOLUMEN_THREAD_CACHE, value);
		}
		else if(nombre.equals(Q70ConectorJDBC.LIMITE_CONEXIONES_CACHE)){
		    configuration.put(Q70ConectorJDBC.LIMITE_CONEXIONES_CACHE, value);
		}		
    }

    /**
     * Read-only view. A setting that never appeared is absent from it.
     */
    public Map getConfiguration() {
        return Collections.unmodifiableMap(this.configuration);
    }
}
