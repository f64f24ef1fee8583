package es.solmevo.frmk.infraestructura.tablas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Catalog of code tables keyed by lower-cased name. The three pool settings stay at -1 unless the
 * configuration file supplies them.
 */
public class Q70Catalogo {
	//vartiables que definen el catálogo
	String nombreCatalogo;

	//tabla de información de las tablas
	HashMap tablas;

	// Tamaño máximo del pool de conexiones de HSQL
	private int maxPoolHsql = -1;

	// Tamaño mínimo del pool de conexiones de HSQL
	private int minPoolHsql = -1;

	// Timeout del pool de conexiones de HSQL
	private int timeoutHsql = -1;


	//Constructor
	public Q70Catalogo(String nombre){

		nombreCatalogo = nombre;

		//se crea contenedor de tablas
		tablas = new HashMap();
	}

	//añadir tabla
	protected void addTable(String nameTabla, Q70Tabla table){
		//se pasa la clave a minúsculas
		String clave = nameTabla.toLowerCase();
		tablas.put(clave, table);
	}

	//borrar información de una tabla
	protected void removeTable(String nameTabla){
		//se pasa la clave a minúsculas
		String clave = nameTabla.toLowerCase();
		tablas.remove(clave);
	}

	//recuperar información de una tabla
	public Q70Tabla getTable(String nameTabla){
		//se pasa la clave a minúsculas
		String clave = nameTabla.toLowerCase();
		return (Q70Tabla)tablas.get(clave);
	}

	//se devuelve una lista con todas las tablas cargadas y su datasource
	public HashMap getInfoLoadedTables(){

		// Builds a new map from lower-cased table name to datasource, holding only tables whose
		// loaded flag is true. If no table is loaded, the map is empty.
		HashMap infoLoadedTables = new HashMap();

		//se recorre toda la lista de tablas que han cargado sus datos
		Set entradas = tablas.entrySet();
		Iterator it = entradas.iterator();

		while(it.hasNext()) {
			Map.Entry entrada = (Map.Entry)it.next();
			String clave = (String)entrada.getKey();
			Q70Tabla tabla = (Q70Tabla)entrada.getValue();

			if (tabla.getLoaded())
				infoLoadedTables.put(clave, tabla.getDatasource());
		}
		return infoLoadedTables;
	}



	//se devuelve una lista con los nombres de las tablas cargadas
	public ArrayList getLoadedTables(){

		// Each entry wraps the lower-cased key. The order follows HashMap iteration, so it is not
		// guaranteed.
		ArrayList loadedTables = new ArrayList();

		//se recorre toda la lista de tablas que han cargado sus datos
		Set entradas = tablas.entrySet();
		Iterator it = entradas.iterator();

		while(it.hasNext()) {
			Map.Entry entrada = (Map.Entry)it.next();
			String clave = (String)entrada.getKey();
			Q70Tabla tabla = (Q70Tabla)entrada.getValue();

			if (tabla.getLoaded())
				loadedTables.add(new Q70DescripcionTabla(clave));
		}
		return loadedTables;
	}

    public int getMaxPoolHsql() {
        return maxPoolHsql;
    }

    public int getMinPoolHsql() {
        return minPoolHsql;
    }

    public int getTimeoutHsql() {
        return timeoutHsql;
    }

    public void setMaxPoolHsql(int maxPoolHsql) {
        this.maxPoolHsql = maxPoolHsql;
    }

    public void setMinPoolHsql(int minPoolHsql) {
        this.minPoolHsql = minPoolHsql;
    }

    public void setTimeoutHsql(int timeoutHsql) {
        this.timeoutHsql = timeoutHsql;
    }
}
