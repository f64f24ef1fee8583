/*
 * Serves code-table lookups through one shared instance. Callers name a table or its alias, and
 * the catalog decides where the rows are read from: the table's own datasource, or a copy kept in
 * an internal database reached through the pool "conexionInternaHSQL". For an in-memory table, the
 * first query copies the source table (columns, optional index, rows) into the internal database
 * and flags it loaded, and later queries reuse that copy. Queries are built as SQL text with an
 * optional condition and language filter, and rows come back as DynaBeans keyed by the caller's
 * logical column names. afterCreate must run before any in-memory work, because it registers the
 * pool they borrow from.
 */
package es.solmevo.frmk.infraestructura.tablas;

import es.solmevo.frmk.conectores.conectorJDBC.Q70ConectorJDBC;
import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.infraestructura.logs.accesos.Q70LogAccesos;
import es.solmevo.frmk.infraestructura.poolCache.Q70ConexionPoolable;
import es.solmevo.frmk.infraestructura.poolCache.Q70GestorPool;
import es.solmevo.frmk.infraestructura.poolCache.Q70PoolException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.naming.NamingException;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.beanutils.ResultSetDynaClass;

/**
 * Plays two roles: it is the table manager that callers query, and it is a startup component whose
 * afterCreate, beforeDestroy and reConfigure hooks build and tear down the internal pool and the
 * in-memory copies.
 */
public class Q70GestorTablasCodigos implements Q70GestorTablas,
		Q70Arrancable {

	/**
	 * Created on the first getSingleton call and shared by every caller after that.
	 */
	private static Q70GestorTablasCodigos instancia = null;
	
	/**
	 * Table definitions keyed by catalog name; every lookup, load and drop goes through this
	 * object, so it must be set before afterCreate reads pool sizes from it.
	 */
	private Q70Catalogo catalogo;

	/**
	 * Every internal connection is borrowed from this manager under "conexionInternaHSQL" and
	 * handed back with freeResource in a finally block.
	 */
	private Q70GestorPool gpool = Q70GestorPool.getSingleton();

	/**
	 * Kept so that reConfigure can rerun afterCreate with the same configuration.
	 */
	private String xml;
	/**
	 * Defaults for the internal pool; obtenerValoresPool replaces each one with the matching
	 * catalog value unless that value is -1.
	 */
	private int maxTam = Q70Constantes.TAMANO_MAX_POOLHSQL;
	private int minTam = Q70Constantes.TAMANO_MIN_POOLHSQL;
	private int timeOut = Q70Constantes.TIEMPO_TIMEOUT_POOLHSQL;
	/**
	 * Raw catalog values read by obtenerValoresPool, where -1 means "not set".
	 */
	private int maxCat;
	private int minCat;
	private int timeOutCat;
	private static Q70Traza traza = Q70Traza.getSingleton();
	private Q70LogAccesos log = Q70LogAccesos.getSingleton();
	
	/**
	 * Private so that the only way to get an instance is getSingleton.
	 */
	private Q70GestorTablasCodigos() {
	}

	/**
	 * Lazily creates the instance on the first call; later calls return the same object.
	 */
	public static Q70GestorTablasCodigos getSingleton() {
		if (instancia == null) {
			instancia = new Q70GestorTablasCodigos();
		}
		return instancia;
	}

	/**
	 * Replaces the catalog used by all later lookups; copies already loaded from the old catalog
	 * are not dropped here.
	 */
	public void setCatalog(Q70Catalogo catalogo) {
		this.catalogo = catalogo;
	}


	public Q70Catalogo getCatalog() {
		return this.catalogo;
	}

	/**
	 * Delegates to the catalog, so a catalog must already be set.
	 */
	public void addTable(String nameTabla, Q70Tabla tabla) {
		catalogo.addTable(nameTabla, tabla);
	}

	public void removeTable(String tableName) {
		catalogo.removeTable(tableName);
	}

	/**
	 * Builds the SELECT text. nombreTabla is the table queried (the source name or the in-memory
	 * alias), and tplNomTabla is the catalog key used for the language settings. Example:
	 * nombreTabla "tcod", condicion "cod = ?", idioma "es", a languages map
	 * {"es"->"1","tipo"->"int"} and a language column "idi" give "SELECT * FROM tcod WHERE cod = ?
	 * AND idi = 1".
	 */
	private String buildSelect( String nombreTabla,
								String tplNomTabla,
								String condicion,
							  	String idioma ) {

		String SQLMultiAlias = null;
		String SQLMultiCol = null;
		boolean boolCond = false;

		String select = "SELECT * FROM "+ nombreTabla;
		// A blank or whitespace-only condition adds no WHERE; boolCond then decides whether the
		// language filter opens with WHERE or AND.
		if ( condicion != null && condicion.trim().length() > 0)
		{
			select += " WHERE "+ condicion;
			boolCond = true;
		}

		// The language filter is added only when idioma is non-null and the catalog table has a
		// languages map; the table must exist under tplNomTabla.
		if ( idioma != null ) {
			Q70Tabla tabla = catalogo.getTable( tplNomTabla );
			traza.trace("TBLCOD",Q70TraceLevel.DEBUG,
			           "Q70GestorTablasCodigos.buildSelect. Nombre fisico: "+ tplNomTabla);
            
			String nomCol = tabla.getColNameLanguage();
            
			traza.trace("TBLCOD",Q70TraceLevel.DEBUG,
			           "Q70GestorTablasCodigos.buildSelect. nomCol: "+nomCol);

			traza.trace("TBLCOD",Q70TraceLevel.DEBUG,
			           "Q70GestorTablasCodigos.tabla.toString(): "+tabla.toString());
			if ( tabla.getLanguages() != null ) {
				SQLMultiAlias = (String)tabla.getLanguages().get( idioma );
				// The "tipo" entry of the same map holds the type of the language column and must
				// be present, because it is dereferenced just below.
				String tipo = (String)tabla.getLanguages().get("tipo");
				
				if ( boolCond == false )
					SQLMultiCol =" WHERE "+ nomCol;
				else
					SQLMultiCol =" AND "+ nomCol;
				
				// Numeric language codes are compared without quotes
				if (tipo.equalsIgnoreCase("int"))
					SQLMultiCol +=" = "+SQLMultiAlias;
				else 
					SQLMultiCol +=" = '"+SQLMultiAlias+"'";

				select += SQLMultiCol ;
			}
		}

		traza.trace("TBLCOD",Q70TraceLevel.DEBUG,
			           "Q70GestorTablasCodigos.buildSelect: "+select);
		return select;
	}
	
	/**
	 * Borrows from the pool that afterCreate registers; every caller returns the connection with
	 * freeResource in a finally block.
	 */
	private Q70ConexionPoolable openConnectionInternal()
			throws Q70PoolException {
		return (Q70ConexionPoolable)gpool.getResource("conexionInternaHSQL");
	}
	
	/**
	 * Runs the built SELECT and converts the rows with getResult. In-memory tables use a pooled
	 * internal connection. Other tables use a new connection from Q70ConectorJDBC for the table's
	 * datasource, which is closed afterwards. Each entry of valores is bound to a ? placeholder,
	 * in order from index 1.
	 */
	private ArrayList selectRecords( Q70Tabla gdtTabla,
									 String select,
									 Vector colLast,
									 Vector colAlias,
									 Object[] valores )
		throws Q70GestorTablasException, NamingException {
		
		ArrayList lReturn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conExterna = null;
		Q70ConexionPoolable con = null;
		String bdDatasource = null;
		// Holds "OK", or the SQLState and error code, for the access-log entry written in finally.
		StringBuffer resultado = new StringBuffer();
		
		// Tables not held in memory are read from their own datasource
		if ( gdtTabla.getInMem() == false )
			bdDatasource = gdtTabla.getDatasource();
		
		if (traza.isTraceActive())	{
			traza.trace("TBLCOD", Q70TraceLevel.DEBUG,"Se ha realizado una petici\u00f3n de selecci\u00f3n de registros con los par\u00e1metros => datasource: "+bdDatasource+" sql: "+select+" columns: "+colLast);
		}		
		
		try {
			// A null datasource, whether the table is in memory or simply has no datasource, sends
			// the query to the internal pool.
			if (bdDatasource == null) {
				try {
					con = openConnectionInternal();
				} catch (Q70PoolException e) {
					throw new Q70GestorTablasException(getClass().getName(),
											   "selectRecords", "error_pool",
											   e);
				}
				stmt = con.prepareStatement(select);
			} else {
				conExterna = openExternalConnection(bdDatasource);
				stmt = conExterna.prepareStatement(select);
			}
			// Los valores de la condicion van como parametros de la consulta
			for (int i = 0; null != valores && i < valores.length; i++)
				stmt.setObject(i + 1, valores[i]);
			rs = stmt.executeQuery();
			// getResult closes the result set itself once it has copied the rows.
			lReturn = getResult( rs, colLast, colAlias );

			if (traza.isTraceActive())	{
				traza.trace("TBLCOD", Q70TraceLevel.INFO,"Se han obtenido "+lReturn.size()+" registro(s) como resultado de la petici\u00f3n.");
			}
			resultado.append("OK");
		} catch (SQLException e) {
			if (traza.isTraceActive())	{
				traza.trace("TBLCOD", Q70TraceLevel.ERROR,"error_seleccion => sql: "+select+" para las columnas "+colLast);
			}
			// On failure the log entry gets, for example, "42000 904" instead of "OK".
			resultado.append( e.getSQLState()+" " );
			resultado.append( e.getErrorCode() );
			throw new Q70GestorTablasException(getClass().getName(), "selectRecords", "error_seleccion SQLState: "+ e.getSQLState()+
							       " Code: "+ e.getErrorCode()+
							       " Q70Mensaje: " + e.getMessage(),
							       e);
		}finally {
			// Picks the release that matches the path taken: the external connection is closed,
			// while the internal one is returned to the pool.
			if (bdDatasource != null) {
				try {
					if (conExterna != null)
						conExterna.close();
				} catch (SQLException e) {
					throw new Q70GestorTablasException(getClass().getName(), "selectRecords", "error_seleccion SQLState: "+ e.getSQLState()+
									       " Code: "+ e.getErrorCode()+
									       " Q70Mensaje: " + e.getMessage(),
									       e);
				}
			} else {
				gpool.freeResource("conexionInternaHSQL", con);
			}
			// The query is logged with single quotes turned into spaces; for example, "cod = 'A'"
			// is logged as "cod =  A ".
			if (log.isEnabled()) {
				log.log("TBLCOD", bdDatasource, gdtTabla.getNameTabla(), select
						.replace('\'', ' '), "LECTURA", resultado.toString());
			}
		}				
		return lReturn;

	}

	/**
	 * Derives a CREATE TABLE from the source result set's metadata, runs it on the internal
	 * database, records each column's mapped type in the table definition, and then creates the
	 * index if one is defined. Example: a column CODIGO with type name VARCHAR2, JDBC type VARCHAR
	 * and display size 10 becomes "CODIGO VARCHAR(10)" and is recorded as setColumn("codigo",
	 * "VARCHAR10").
	 */
	private void createTableInMemory(Q70Tabla gdtTabla, String nomTabla,
			ResultSet rsBBDD) throws Q70GestorTablasException {

		String createAnt = "";
		Q70ConexionPoolable con = null;
		StringBuffer resultado = new StringBuffer();
		
		if (traza.isTraceActive())	{
			traza.trace("TBLCOD", Q70TraceLevel.DEBUG,"Se ha realizado una petici\u00f3n de creaci\u00f3n de tabla en memoria => tabla: "+gdtTabla+" nomTabla: "+nomTabla);
		}
		
		try {
			ResultSetMetaData rsmd = rsBBDD.getMetaData();
			int numColumnas = rsmd.getColumnCount();

			// The opening and closing parentheses are added only when the source reports at least
			// one column.
			if (numColumnas > 0)
				createAnt = "CREATE TABLE " + nomTabla + "(";

			for (int i = 0; i < numColumnas; i++) {
				int dSize = 0;
				if (i > 0)
					createAnt += ",";
				// The scale decides how NUMBER is mapped: scale 0 gives INTEGER, and any other
				// scale gives FLOAT.
				int dPrec = rsmd.getScale(i + 1);
				String dName = rsmd.getColumnName(i + 1);
				int dType = rsmd.getColumnType(i + 1);
				String dClassType = rsmd.getColumnTypeName(i + 1);

				// Map source column types to their in-memory equivalents
				if (dClassType.equals("NUMBER") && dPrec == 0) {
					dClassType = "INTEGER";
				} else if (dClassType.equals("NUMBER")) {
					dClassType = "FLOAT";
				} else if (dClassType.equals("LONG")) {
					dClassType = "BIGINT";
				} else if (dClassType.equals("VARCHAR2")) {
					dClassType = "VARCHAR";
				} else if (dClassType.equals("DATE")) {
					// DATE becomes VARCHAR, which matches loadTableInMemory storing DATE values as
					// their toString text.
					dClassType = "VARCHAR";
				} else if (dClassType.equals("LONG VARCHAR")) {
					dClassType = "LONGVARCHAR"; 
				}

				createAnt += dName + " " + dClassType;

				// CHAR and VARCHAR columns carry their display size
				if ((dType == Types.CHAR) || (dType == Types.VARCHAR)) {
					dSize = rsmd.getColumnDisplaySize(i + 1);
					createAnt += "(" + dSize + ")";
				}
				// Records the type name followed by the size, and the size is 0 for types without
				// one; for example, a NUMBER with scale 2 is stored as "FLOAT0", under the
				// lowercased column name.
				gdtTabla.setColumn(dName.toLowerCase(), dClassType + dSize);
			}
			if (numColumnas > 0)
				createAnt += ")";

			// The connection is borrowed only after the DDL text is built; finally returns it
			// whether the creation succeeds or not.
			try {
				con = openConnectionInternal();
			} catch (Q70PoolException e) {
				throw new Q70GestorTablasException(getClass().getName(), "createTableInMemory", "error_pool", e);
			}

			StringBuffer sql2Exec= new StringBuffer(200);
			sql2Exec.append(createAnt);
			
			PreparedStatement stmt = con.prepareStatement(sql2Exec.toString());
			stmt.execute();
			stmt.close();

			// The index uses the same connection and is created before any row is loaded. The
			// indices string follows the table name directly, so it must start with the column
			// list; for example, "(codigo)" gives "CREATE INDEX indice_tcod ON tcod(codigo)".
			if (gdtTabla.getIndices() != null) {
				createIndexInMemory(gdtTabla.getIndices(), nomTabla, gdtTabla
						.getDatasource(), con);
			}			
			resultado.append("OK");
		} catch (SQLException e) {
			resultado.append( e.getSQLState()+" " );
			resultado.append( e.getErrorCode() );
			if (traza.isTraceActive())	{
				traza.trace("TBLCOD", Q70TraceLevel.ERROR,"error_creacion_tabla");
			}
			throw new Q70GestorTablasException(getClass().getName(), "createTableInMemory", "error_creacion_tabla SQLState: "+ e.getSQLState()+
							       " Code: "+ e.getErrorCode()+
							       " Q70Mensaje: " + e.getMessage(),
							       e);
		} finally {

			gpool.freeResource("conexionInternaHSQL", con); 
			if (log.isEnabled()) {
				log.log("TBLCOD", gdtTabla.getDatasource(), nomTabla,
						createAnt.replace('\'', ' '), "CREATE", resultado
								.toString());
			}
		}
	}

	/**
	 * Runs on the caller's connection and does not return it to the pool; the caller owns it. The
	 * index name is derived from the table name, giving one index per table.
	 */
	private void createIndexInMemory(String sufijo, String nomTabla,
			String bd, Q70ConexionPoolable con)
			throws Q70GestorTablasException {

		String createIndex = "CREATE INDEX indice_" + nomTabla + " ON " + nomTabla + sufijo;
		StringBuffer resultado = new StringBuffer();		
		StringBuffer sql2Exec= new StringBuffer(200);
		sql2Exec.append(createIndex);
		
		try {
			PreparedStatement stmt = con.prepareStatement(sql2Exec.toString());
			stmt.execute();
			stmt.close();
			resultado.append("OK");
		} catch (SQLException e) {
			resultado.append( e.getSQLState()+" " );
			resultado.append( e.getErrorCode() );
			if (traza.isTraceActive())	{
				traza.trace("TBLCOD", Q70TraceLevel.ERROR,"error_creacion_indice");
			}
			throw new Q70GestorTablasException(getClass().getName(), "createIndexInMemory", "error_creacion_indice SQLState: "+ e.getSQLState()+
							       " Code: "+ e.getErrorCode()+
							       " Q70Mensaje: " + e.getMessage(),
							       e);
		} finally {
			if (log.isEnabled()) {
				log.log("TBLCOD", bd, nomTabla,
						createIndex.replace('\'', ' '), "CREATE", resultado
								.toString());
			}
		}

	}

	/**
	 * Copies every source row into the internal table, reusing one prepared INSERT for each row.
	 * For example, columns A, B and C give "INSERT INTO tcod(A,B,C) VALUES (?,?,?)".
	 */
	private void loadTableInMemory(String nomTabla, ResultSet rsBBDD)
			throws Q70GestorTablasException {
		
		String insert = "";
		StringBuffer resultado = new StringBuffer();
		Q70ConexionPoolable con = null;
		
		if (traza.isTraceActive())	{
			traza.trace("TBLCOD", Q70TraceLevel.DEBUG,"Se ha realizado una petici\u00f3n de inserci\u00f3n de registros en la tabla en memoria:"+nomTabla);
		}
		
		try {
			con = openConnectionInternal();
			insert = "INSERT INTO " + nomTabla;
			ResultSetMetaData rsmd = rsBBDD.getMetaData();

			String columna = "";
			String interr = "";

			// Rewinds to before the first row; this needs the scrollable result set that
			// loadTableProcess opens.
			rsBBDD.beforeFirst();

			int columnas = rsmd.getColumnCount();

			for (int i = 1; i <= columnas; i++) {
				columna += rsmd.getColumnName(i) + ",";
				interr += "?,";
			}

			// Strips the trailing commas, so the source must report at least one column.
			columna = columna.substring(0, columna.length() - 1);
			interr = interr.substring(0, interr.length() - 1);
			insert += "(" + columna + ") VALUES (" + interr + ")";

			PreparedStatement stmt = con.prepareStatement(insert);			
			resultado.append("OK");
			
			while (rsBBDD.next()) {
				try {
					stmt.clearParameters();
					for (int i = 0; i < columnas; i++) {
						// DATE values are stored as text
						if (rsBBDD.getMetaData().getColumnType(i + 1) == Types.DATE) {
							stmt.setObject(i + 1, rsBBDD.getObject(i + 1) != null
									? rsBBDD.getObject(i + 1).toString() : null);
						} else {
							stmt.setObject(i + 1, rsBBDD.getObject(i + 1));
						}
					}
					stmt.execute();
				} catch (SQLException e) {
					throw new Q70GestorTablasException(getClass().getName(),
							"loadTableInMemory", "error_insertar SQLState: "
									+ e.getSQLState() + " Code: "
									+ e.getErrorCode() + " Q70Mensaje: "
									+ e.getMessage(), e);
				}

			}
			stmt.close();
		} catch (SQLException e) {
			resultado.append( e.getSQLState()+" " );
			resultado.append( e.getErrorCode() );
			if (traza.isTraceActive())	{
				traza.trace("TBLCOD", Q70TraceLevel.ERROR,"error_preinsertar");
			}
			throw new Q70GestorTablasException(getClass().getName(),
					"loadTableInMemory", "error_preinsertar SQLState: "
							+ e.getSQLState() + " Code: " + e.getErrorCode()
							+ " Q70Mensaje: " + e.getMessage(), e);

		} catch (Q70PoolException e) {

			throw new Q70GestorTablasException(getClass().getName(),
					"loadTableInMemory", "error_preinsertar Q70Mensaje: "
							+ e.getMessage(), e);

		} finally {
			// The connection is returned even on failure; the log entry has an empty datasource
			// because only the table name is known here.
			gpool.freeResource("conexionInternaHSQL", con);
			if (log.isEnabled()) {
				log.log("TBLCOD", "", nomTabla,
						insert.replace('\'', ' '), "INSERT", resultado
								.toString());
			}
		}
	}


	/**
	 * For horizontal multilanguage, each logical column in the table's fields maps to a map from
	 * language to physical column. The column name is tried as given, then in upper case, then in
	 * lower case. Example: fields {"DESC"->{"es"->"DESC_ES","en"->"DESC_EN"}}, col "desc", idioma
	 * "en": "desc" misses, "DESC" hits, and the result is "desc_en". The method returns null when
	 * the column has no language map or the map has no entry for the language.
	 */
	private String getColumnLanguage(String nTabla, String col, String idioma) {
		traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"Entra en la selecci\u00f3n del multilenguaje horizontal");
		traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"nTabla: "+nTabla);
		traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"col: "+col);
		traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"idioma: "+idioma);
		HashMap multilenguaje = null;
		// Reads the catalog map directly, so nTabla must be an existing catalog key.
		Q70Tabla tablaCat = (Q70Tabla) catalogo.tablas
				.get(nTabla);
		HashMap fields = tablaCat.getFields();
		traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"Los campos de la tabla son: "+fields);

		String colLanguage = null;
		multilenguaje = (HashMap) fields.get(col);
		if (multilenguaje == null){
			multilenguaje = (HashMap) fields.get(col.toUpperCase()); 
			if (multilenguaje == null){
				multilenguaje = (HashMap) fields.get(col.toLowerCase()); 
			}
		}

		if (multilenguaje != null) {
			traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"La columna "+col+" indica MultiLenguajeHorizontal");
			colLanguage = (String) multilenguaje.get(idioma);
			if(colLanguage!=null){
				colLanguage = colLanguage.toLowerCase();
			}
			
		}
		traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"La columna del idioma "+idioma+" es: "+colLanguage);
		return colLanguage;
	}


	// Resolves an alias to its catalog key; returns the given name if no alias matches
	private String getNameTable(String nombreTabla) {

		boolean boolAlias = false;
		Iterator it = catalogo.tablas.entrySet().iterator();
		while (it.hasNext() && boolAlias == false) {
			Map.Entry e = (Map.Entry) it.next();
			String nombre = (String) e.getKey();
			Q70Tabla tabla = (Q70Tabla) e.getValue();
			// Every entry's alias is dereferenced, so none may be null; case is ignored, so "TCOD"
			// and "tcod" both match, and the first match in map iteration order wins.
			if (tabla.getAlias().equalsIgnoreCase(nombreTabla)) {
				boolAlias = true;
				return nombre;

			}
		}
		return nombreTabla;
	}

	/**
	 * Reads the whole source table from its datasource, builds and fills the in-memory copy named
	 * nomTabla (the alias), then flags the table as loaded.
	 */
	private void loadTableProcess(String nomTabla, String tplNomTabla)
			throws Q70GestorTablasException, NamingException {
		ResultSet rsBBDD;

		Q70Tabla tabla = catalogo.getTable( tplNomTabla );

		String bd = tabla.getDatasource();
		String select= null;
		Statement stmt = null;
		Connection conLocal = null;
		
		try {
			conLocal = openExternalConnection( bd );
			// Scroll-insensitive so that loadTableInMemory can rewind with beforeFirst on the same
			// result set.
			stmt = conLocal.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE,
					 						 ResultSet.CONCUR_READ_ONLY );
	
		    // No condition and no language, so the whole table is copied; filtering happens later,
		    // on the copy.
		    select = buildSelect( tplNomTabla, tplNomTabla, null, null );
			rsBBDD = stmt.executeQuery( select );
			
			createTableInMemory( tabla, nomTabla, rsBBDD );
			loadTableInMemory( nomTabla, rsBBDD );
			rsBBDD.close();

		} catch (SQLException e) {
			if (traza.isTraceActive())	{
				traza.trace("TBLCOD", Q70TraceLevel.ERROR,"error_seleccion_ext");
			}
			throw new Q70GestorTablasException(getClass().getName(),
					"loadtableprocess",
					"error_seleccion_ext SQLState: " + e.getSQLState()
							+ " Code: " + e.getErrorCode() + " Q70Mensaje: "
							+ e.getMessage(), e);
		} finally {
			try {
				// Closes the source connection even on failure; an exception thrown while closing
				// replaces any earlier one.
				if ( conLocal != null && !conLocal.isClosed() ) {
					conLocal.close();
				}
			} catch (SQLException e) {
				throw new Q70GestorTablasException(getClass().getName(),
						"loadtableprocess",
						"error_seleccion_ext SQLState: " + e.getSQLState()
								+ " Code: " + e.getErrorCode() + " Q70Mensaje: "
								+ e.getMessage(), e);
			}
		}

		// Reached only when the copy was created and filled without an exception.
		tabla.setLoaded( "true" );
	}

	private void preprocessSelectRecords(String nomTabla, String tplNomTabla)
			throws Q70GestorTablasException, NamingException {
		Q70Tabla tabla = null;
		tabla = catalogo.getTable( tplNomTabla );

		// Tables are loaded into memory only once, on first access
		synchronized (Q70GestorTablasCodigos.class) {
			if (tabla.getLoaded() == false) {
				loadTableProcess( nomTabla, tplNomTabla );
			} 
		}
	}

	/**
	 * Passes no parameter values, so it suits conditions without ? placeholders.
	 */
	public ArrayList selectRecordsFromTable( String nombreTabla,
											 String condicion,
											 String idioma,
											 Vector colAlias )
		throws Q70GestorTablasException, Exception {
		return selectRecordsFromTable( nombreTabla, condicion, idioma, colAlias, null );
	}

	/**
	 * Como <code>selectRecordsFromTable(String, String, String, Vector)</code>, con
	 * los valores de los parametros (<code>?</code>) de la condicion, en su orden.
	 */
	public ArrayList selectRecordsFromTable( String nombreTabla,
											 String condicion,
											 String idioma,
											 Vector colAlias,
											 Object[] valores )
		throws Q70GestorTablasException, Exception {
		
		if (traza.isTraceActive())	{
			traza.trace("TBLCOD", Q70TraceLevel.DEBUG,"Se ha realizado una petici\u00f3n de selecci\u00f3n de registros para los registros "+colAlias+" de la tabla "+nombreTabla+" con la condici\u00f3n: "+condicion+" en el idioma "+idioma);
		}
		
		Vector colLast = null;
		Q70Tabla tabla;
		// Lowercased before alias resolution, so callers may use any case.
		nombreTabla = nombreTabla.toLowerCase();
		// An alias resolves to its catalog key; any other name passes through unchanged.
		String tplNomTabla = getNameTable( nombreTabla );

		tabla = null;
		tabla = catalogo.getTable( tplNomTabla );
		
		// colLast holds the physical column names at the same positions as the logical names in
		// colAlias; getResult pairs the two by index.
		colLast=new Vector();
		
		if (tabla != null) {
			traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"selectRecordsFromTable");
			traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"nombreTabla: "+nombreTabla);
			traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"condicion: "+condicion);
			traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"columns: "+colAlias);
			traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"idioma: "+idioma);
			traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"tabla.getMultilenguaje()"+tabla.getMultilenguaje());
			// Only horizontal multilanguage rewrites columns. Example: colAlias ["cod","desc"]
			// with idioma "en" gives colLast ["cod","desc_en"] when only desc has a language map.
			if(tabla.getMultilenguaje()!=null){
				if (tabla.getMultilenguaje().equals(Q70Constantes.MULTILENGUAJE_HORIZONTAL)){
					traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"La tabla tiene MultilenguajeHorizontal");
					// Replace logical columns with their physical column for the requested language
					for (int i = 0; i < colAlias.size(); i++) {
						traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"Procesando la columna: "+colAlias.elementAt(i));					
						String columnLanguage = null;
						columnLanguage = getColumnLanguage(tplNomTabla, 
														   colAlias.elementAt(i).toString(),
														   idioma);		
					 	if (columnLanguage != null ) {
					 		traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"La columna tiene multilenguaje horizontal. Modificamos el vector de columnas con el nombre f\u00edsico");
							traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"La columna correspondiente al lenguaje: "+idioma+"es: "+columnLanguage);
							traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"Valor original: "+colAlias.elementAt(i).toString()+" ------------ nuevo valor: "+columnLanguage);
							colLast.add(columnLanguage);
							traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"Valor modificado");
					 	}else{
					 		colLast.add(colAlias.elementAt(i));
					 	}
							
					}
					traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"Columnas a obtener tras el procesamiento: "+colLast.toString());
					
				}else{
					// In other modes the physical names equal the logical ones, and colLast
					// becomes the very same Vector as colAlias.
					colLast=colAlias;
				}			
			}else {
				colLast=colAlias;
			}
			 
			String ntabla = null;
			ArrayList rtdos = null;
			
			// A table not in memory is queried by its catalog key on the source; an in-memory
			// table is queried by its alias once its copy is ensured.
			if (tabla.getInMem() == false) {
				ntabla = tplNomTabla;
			} else {
				ntabla = (catalogo.getTable( tplNomTabla )).getAlias();
				preprocessSelectRecords(ntabla, tplNomTabla);
			}
			// The table name queried comes from ntabla, but the language settings always come from
			// the catalog key.
			String select = buildSelect( ntabla, tplNomTabla, condicion, idioma );
			rtdos = selectRecords( tabla, select, colLast, colAlias, valores );
			traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"Rtdos fisicos obtenidos: "+rtdos.toString());
						
			return rtdos;
		}

		// Reached only when neither the name nor an alias matched a catalog table.
		if (traza.isTraceActive())	{
			traza.trace("TBLCOD", Q70TraceLevel.ERROR,"error_catalogo=> tabla: "+tplNomTabla);
		}
		throw new Q70GestorTablasException( getClass().getName(),
			                                "selectRecordsFromTable",
				      						"error_catalogo",
				                            new Exception("error_catalogo") );
	}

	// Copies each row into a new bean whose properties use the logical column names
	private ArrayList getResult(ResultSet rslt, Vector lastCol, Vector vColumns)
		throws SQLException, Q70GestorTablasException {

        // Property names come from the result set's column names, lowercased by ResultSetDynaClass
        // by default, so lastCol entries must match that form for indexOf to find them.
        ResultSetDynaClass rsdc = new ResultSetDynaClass( rslt );
		DynaProperty[] dynaProperties=rsdc.getDynaProperties();
		DynaProperty newDynaProperty = null;
		DynaProperty[] dynaPropertiesNew = rsdc.getDynaProperties();
		DynaBean newRowDynaBean;

		
		// Renames the properties listed in lastCol to the logical name at the same index. For
		// example, "desc_en" at index 1 with colAlias[1] "desc" becomes property "desc", keeping
		// its type; other properties keep their names.
		for ( int i=0; i < dynaPropertiesNew.length; i++ ) {
			int llaveIdiomaMap = -1;
			newDynaProperty = dynaPropertiesNew[i];
			traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"Nombre de la propiedad "+i+": "+newDynaProperty.getName());
			// lastCol is dereferenced here, so callers must pass a non-null Vector.
			llaveIdiomaMap = lastCol.indexOf(newDynaProperty.getName());
	    	if (llaveIdiomaMap != -1) {	    		
	    		traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"Realizamos el mapeo de la propiedad fisica "+lastCol.elementAt(llaveIdiomaMap)+" por la propiedad logica: "+vColumns.elementAt(llaveIdiomaMap));
				newDynaProperty = new DynaProperty(vColumns.elementAt(llaveIdiomaMap).toString(), dynaProperties[i].getType());
	    	}
			dynaPropertiesNew[i]=newDynaProperty;
			traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"Añadida propiedad del DynaBean para la columna: "+newDynaProperty.getName());
		}
		
        // The new bean class carries the renamed properties, so every bean built from it is read
        // with logical names.
        BasicDynaClass bdc = new BasicDynaClass(Q70Constantes.nomDynaBean, BasicDynaBean.class, dynaPropertiesNew );
        traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"BasicDynaClass instanciada");
        
		Iterator i = rsdc.iterator();
		DynaBean oldRowDynaBean = null;
		ArrayList lReturn = new ArrayList();
		
		if (traza.isTraceActive())	{
			traza.trace("TBLCOD", Q70TraceLevel.INFO,"Se ha realizado una petici\u00f3n de tratamiento del resultado");
		}
		
		while (i.hasNext()) {
			oldRowDynaBean = (DynaBean) i.next();
			newRowDynaBean = null;
			try {
				newRowDynaBean =  bdc.newInstance();
				traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"BasicDynaClass newRowDynaBean instanciada");
			} catch (Exception ex) {
					if (traza.isTraceActive())	{
						traza.trace("TBLCOD", Q70TraceLevel.ERROR,"error_resultado");
					}
				throw new Q70GestorTablasException(getClass().getName(),
						"getResult", "error_resultado",
						new Exception("error_resultado"));
			}

			// When columns were requested, only those are copied, each read by its physical name
			// and stored under its logical name. With an empty list, copyProperties copies every
			// property whose name matches.
			if (lastCol != null && lastCol.size() != 0) {
				for (int j = 0; j < lastCol.size(); j++) {
					traza.trace("TBLCOD",Q70TraceLevel.DEBUG," Antes de obtener el nombre de la columna a obtener");
					String columna_fisica = (String) lastCol.get(j);
					String columna_logica = (String) vColumns.get(j);
					traza.trace("TBLCOD",Q70TraceLevel.DEBUG," Columna obtenida: "+columna_fisica);
					traza.trace("TBLCOD",Q70TraceLevel.DEBUG," Columna Lógica obtenida: "+columna_logica);
					traza.trace("TBLCOD",Q70TraceLevel.DEBUG," oldRowDynaBean: "+oldRowDynaBean.toString());
					traza.trace("TBLCOD",Q70TraceLevel.DEBUG,"Antes de establecer el valor en el DynaBean clave: "+columna_logica+" valor: "+oldRowDynaBean.get(columna_fisica));
					newRowDynaBean.set(columna_logica, oldRowDynaBean.get(columna_fisica));
				}
			} else {
				try {
					PropertyUtils.copyProperties(newRowDynaBean, oldRowDynaBean);
				} catch (Exception ex) {
					if (traza.isTraceActive())	{
						traza.trace("TBLCOD", Q70TraceLevel.ERROR,"error_resultado");
					}
				throw new Q70GestorTablasException(getClass().getName(),
							"getResult", "error_resultado",
							new Exception("error_resultado"));
				}
			}
			lReturn.add(newRowDynaBean);
		}
		// Closes the result set here, so callers must not use it afterwards.
		rslt.close();

		return lReturn;
	}

	/**
	 * Resolves aliases the same way selectRecordsFromTable does, so a table can be checked by its
	 * name or by its alias.
	 */
	public boolean tableExist(String nomTabla) {
		boolean existe;
		nomTabla = nomTabla.toLowerCase();
		String tplNomTabla = getNameTable(nomTabla);
		Q70Tabla tabla = null;
		tabla = catalogo.getTable(tplNomTabla);
		if (tabla == null) {
			existe = false;
		} else {
			existe = true;
		}
		return existe;
	}
	
	/**
	 * Lowercases the name but does not resolve aliases, so it needs a catalog key that exists.
	 */
	public HashMap getInfoTable(String nomTabla){
		return catalogo.getTable(nomTabla.toLowerCase()).getInfoTable();
	}
	
	private Connection openConnectionHSQL() throws SQLException {
		return DriverManager.getConnection(Q70Constantes.urlHsql, Q70Constantes.userHsql, Q70Constantes.passwdHsql);
	}

	/**
	 * Opens a new connection for each call; callers close it.
	 */
	private Connection openExternalConnection(String datasource)
			throws SQLException, NamingException {
		Q70ConectorJDBC q70Conector = Q70ConectorJDBC.getSingleton();
		Connection conn = q70Conector.getConnection(datasource);
		return conn;
	}

	/**
	 * Order matters: store xml for reConfigure, run the configurator, load the driver class, read
	 * the pool sizes from the catalog, then register the internal pool that every in-memory read,
	 * load and drop borrows from.
	 */
	public void afterCreate(String xml) {
		this.xml = xml;
		Q70Configurador configurador = new Q70Configurador(xml);
		configurador.lanzarConfigurador();
		try {
			// Loads the driver class by name; any exception here is ignored.
			Class.forName(Q70Constantes.drvHsql);
		} catch (Exception e) {
		}

		obtenerValoresPool();

		Q70HSQLConnectionPool pool = new Q70HSQLConnectionPool("conexionInternaHSQL",
				Q70Constantes.urlHsql, Q70Constantes.userHsql, Q70Constantes.passwdHsql, maxTam, minTam, timeOut);

		Q70GestorPool.getSingleton().putResourcePool("conexionInternaHSQL",
				pool);
	}

	/**
	 * Drops the copies before releasing the pool, because dropping borrows connections from it.
	 */
	public void beforeDestroy() {
		dropAllTablesFromMemory();
		gpool.release();
	}

	/**
	 * Drops the copies using the current catalog, releases the pool, clears the catalog, and then
	 * rebuilds everything from the stored xml.
	 */
	public void reConfigure() {
		dropAllTablesFromMemory();
		gpool.release();
		catalogo = null;
		afterCreate(xml);
	}

	/**
	 * Drops only tables flagged as loaded, each by its alias, which is the name used to create the
	 * copy; the flags are not reset here.
	 */
	private void dropAllTablesFromMemory() {
		Iterator it = catalogo.tablas.entrySet().iterator();
		Q70Tabla tabla;
		if (traza.isTraceActive())	{
			traza.trace("TBLCOD", Q70TraceLevel.DEBUG, "");
		}
		while (it.hasNext()) {
			Map.Entry t = (Map.Entry) it.next();
			tabla = (Q70Tabla) t.getValue();
			if (tabla.getLoaded()) {
				dropTable(tabla.getAlias());

				if (log.isEnabled()) {
					log.log("TBLCOD", tabla.getDatasource(), tabla
							.getNameTabla(), "", "BORRADO", "OK");
				}				
			}
		}
		if (traza.isTraceActive())	{
			traza.trace("TBLCOD", Q70TraceLevel.INFO,"Han sido borradas todas las tablas de memoria.");
		}
	}

	/**
	 * Does not throw: SQL errors are only traced, pool errors are ignored, and the connection is
	 * returned in finally.
	 */
	public void dropTable(String nombre) {
		Q70ConexionPoolable conPool = null;
		if (traza.isTraceActive())	{
			traza.trace("TBLCOD", Q70TraceLevel.INFO,"Se ha realizado una petici\u00f3n de borrado de la tabla de memoria: "+nombre);
		}
		String drop = "DROP TABLE " + nombre;
		try {
			conPool = openConnectionInternal();			
			Statement stmt2 = conPool.createStatement();
			stmt2.execute(drop);
		} catch (SQLException e) {
			if (traza.isTraceActive())	{
				traza.trace("TBLCOD", Q70TraceLevel.ERROR,e.toString());
			}
		} catch (Q70PoolException e) {
			
		}finally{
			gpool.freeResource("conexionInternaHSQL", conPool);
		}
	}

	// Values of -1 in the catalog keep the default pool settings
	private void obtenerValoresPool() {
		// Example: catalog values max 20, min -1 and timeout -1 set maxTam to 20 and keep the
		// defaults for minTam and timeOut.
		maxCat = catalogo.getMaxPoolHsql();
		minCat = catalogo.getMinPoolHsql();
		timeOutCat = catalogo.getTimeoutHsql();
		if(maxCat!=-1){
			maxTam=maxCat;
		}
		if(minCat!=-1){
			minTam=minCat;
		}
		if(timeOutCat!=-1){
			timeOut=timeOutCat;
		}
	}
	
	/**
	 * Drops the copy and clears the flag, so the next query runs loadTableProcess and rebuilds the
	 * copy from the source. nomTabla must be a catalog key, because it is neither lowercased nor
	 * resolved as an alias.
	 */
	public void reload(String nomTabla) {
		
		Q70Tabla tabla;
		tabla = catalogo.getTable(nomTabla);
		dropTable( (tabla.getAlias()) );
		tabla.setLoaded("false");
	}

	/**
	 * Delegates to the catalog.
	 */
	public ArrayList getLoadedTables() {
		return catalogo.getLoadedTables();
	}
}
