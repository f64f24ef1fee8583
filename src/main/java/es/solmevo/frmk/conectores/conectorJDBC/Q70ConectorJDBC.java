/*
 * Singleton that hands out JDBC connections from DataSources found through JNDI. DataSources are
 * cached under a key made of the context name and the data source name. Each connection returned
 * is recorded in a per-thread registry keyed by the calling Thread. After a configured number of
 * connections, closed connections are purged from every thread's list.
 * removeCurrentThreadResources closes what the caller left open and logs a warning. configure,
 * reached through afterCreate, must run before getConnection, because it creates both caches and
 * the purge limit.
 */
package es.solmevo.frmk.conectores.conectorJDBC;

import es.solmevo.frmk.conectores.Q70ConectorBase;
import es.solmevo.frmk.infraestructura.logs.base.Q70DatosComunes;
import es.solmevo.frmk.infraestructura.logs.base.Q70GestorLogs;
import es.solmevo.frmk.infraestructura.logs.incidencias.Q70LogIncidencias;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;

public class Q70ConectorJDBC extends Q70ConectorBase {

	private static final String ID_COMPONENTE = "CONECTORJDBC";

	/**
	 * Property names that Q70Configurador collects and configure parses as integers.
	 */
	protected static final String VOLUMEN_CONECTORJDBC_CACHE="volumenConectorJdbcCache";
	protected static final String VOLUMEN_THREAD_CACHE="volumenThreadCache";
	protected static final String LIMITE_CONEXIONES_CACHE="limiteControladorConexionesCache";
	
	private static Q70ConectorJDBC conectorJDBC = null;
		
	/**
	 * DataSources by ConectorJDBCKey, wrapped as a synchronized map.
	 */
	private Map conectorJdbcCache=null;


	/**
	 * Q70DatosDeThread entries keyed by the owning Thread.
	 */
	private Map threadsCached=null;

	private int limiteControladorConexionesCacheadas=0;
	
	/**
	 * Connections handed out since the last purge, reset to 0 after each purge.
	 */
	private int contadorConexionesCacheadas=0;
	
	private Q70ConectorJDBC() {
	}

	/**
	 * Creates the instance on the first call. It has no caches until afterCreate configures it.
	 */
	public static Q70ConectorJDBC getSingleton() {
		if (conectorJDBC == null) {
			conectorJDBC = new Q70ConectorJDBC();
		}

		return conectorJDBC;
	}

    /**
     * Closes every registered thread's open connections without warnings and empties the registry.
     */
    public void beforeDestroy() {
        
        if (traza.isTraceActive()) {
            traza.trace(ID_COMPONENTE, Q70TraceLevel.INFO, "beforeDestroy():" + getClass().toString());  
        }
		removeAllThreadResources();
    }

    
    /**
     * Releases the thread resources first, then rebuilds both caches from the file, so previously
     * cached DataSources are dropped.
     */
    public void reConfigure() {

        if (traza.isTraceActive()) {
            traza.trace(ID_COMPONENTE, Q70TraceLevel.INFO, "reConfigure():" + getClass().toString());  
        }

        beforeDestroy();
        configure();
    }

    
    /**
     * If fileNameConfiguracion is null, configurador stays null and getContextos throws
     * NullPointerException. A missing property is turned into the text "null", which makes
     * parseInt throw NumberFormatException. A volume of 20 gives a table of 32 buckets that grows
     * after 16 entries, because of the 0.5 load factor.
     */
    protected void configure() {
        
        Q70Configurador configurador = null;
        
        if (fileNameConfiguracion != null) {
            configurador = new Q70Configurador(fileNameConfiguracion);
            configurador.lanzarConfigurador();
        }

        contextos = configurador.getContextos();

		int volCon = Integer.parseInt(""+configurador.getConfiguration().get(VOLUMEN_CONECTORJDBC_CACHE));
		conectorJdbcCache = Collections.synchronizedMap(new HashMap(volCon,0.5f));
			
		int volumenThreadCache = Integer.parseInt(""+configurador.getConfiguration().get(VOLUMEN_THREAD_CACHE));
		threadsCached = new Hashtable(volumenThreadCache);

		limiteControladorConexionesCacheadas=Integer.parseInt(""+configurador.getConfiguration().get(LIMITE_CONEXIONES_CACHE));
    	
    }


    
	/**
	 * A null contexto, as in the one-name overloads, means the default InitialContext.
	 */
	public Connection getConnection(String contexto,String dataSource) throws SQLException,NamingException {			
		return getConnection0(contexto,dataSource,null,null);
	}	
	
	public Connection getConnection(String dataSource) throws SQLException,NamingException {
		return getConnection(null,dataSource);
	}
	
	public Connection getConnection(String contexto,String dataSource,String usuario, String clave) throws SQLException,NamingException {
		return getConnection0(contexto,dataSource,usuario,clave);
	}	

	public Connection getConnection(String dataSource,String usuario, String clave) throws SQLException,NamingException {
		return getConnection(null,dataSource,usuario,clave);
	}	
	
	/**
	 * Snapshot of the registered Q70DatosDeThread entries.
	 */
	public List getAllThreadResources(){
		return new ArrayList(threadsCached.values());
	}
	/**
	 * Keys are copied first so that entries can be removed while iterating.
	 */
	public void removeAllThreadResources(){
		CollectionUtils.forAllDo(new HashSet(threadsCached.keySet()), new Closure(){
			public void execute(Object object) {
				removeThreadResources0(object,false);
			}					
		});				
	}
	
	public void removeCurrentThreadResources(){
		removeThreadResources0(getThreadCachedKey(),true);		
	}
	public void removeThreadResources(Object key){
		removeThreadResources0(key,false);
	}

	/**
	 * Unknown keys are ignored. The entry is removed only after closing, because the warning path
	 * reads it.
	 */
	private void removeThreadResources0(Object key,boolean advertir){
		if (threadsCached.containsKey(key)){			
			cerrarConexionesThreads(new ArrayList(((Q70DatosDeThread) threadsCached.get(key)).getListaConexiones()),advertir);			
			threadsCached.remove(key);
	        if (traza.isTraceActive()) {
	            traza.trace(ID_COMPONENTE,Q70TraceLevel.DEBUG,"removeThreadResources0():" + key);
	        }				
		}		
	}
	
	/**
	 * The Thread object itself is the key, so each entry keeps its thread referenced until
	 * removed.
	 */
	private Object getThreadCachedKey() {
		return Thread.currentThread();
	}

	/**
	 * Returns the cached DataSource when present. Otherwise it looks the name up in the requested
	 * context and caches the result. A failed lookup is traced and rethrown, and nothing is
	 * cached.
	 */
	private DataSource getDataSource(String contexto,String dataSource)
	throws NamingException 
	{
		
		ConectorJDBCKey key=new ConectorJDBCKey(contexto,dataSource);
		
		if(conectorJdbcCache.containsKey(key)) {

	        if (traza.isTraceActive()) {
	            traza.trace(ID_COMPONENTE,Q70TraceLevel.DEBUG, "getDataSource(): Entra por la cache del ConectorJDBC, InitialContext:'" + contexto + "',datasource:'" + dataSource + "'");	            
	        }

			return (DataSource)conectorJdbcCache.get(key);
		}


		Object ds=null;
		try{

	        if (traza.isTraceActive()) {
	            traza.trace(ID_COMPONENTE,Q70TraceLevel.DEBUG, "getDataSource(): Busca el DS con lookup, InitialContext:'" + contexto + "',datasource:'" + dataSource + "'");	            
	        }
			
	        ds = getContexto(contexto).lookup (dataSource);
			conectorJdbcCache.put(key, ds);	        
		}	
		catch(NamingException e){

			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE,Q70TraceLevel.ERROR, "getDataSource(): No encuentra en InitialContext:'" + contexto + "',datasource:'" + dataSource + "' en jndi: "+e.getMessage());	            
			}			
			throw e;
		}
		
		return (DataSource) ds;
	}

	private Connection getConnection0(String contexto,String dataSource, String user, String password) throws SQLException,NamingException {
		Connection c=null;
		// The no-credential call is used only when both are null. If just one is null, it is
		// passed on as null.
		if (user==null && password==null) {
			c=getDataSource(contexto,dataSource).getConnection();
		}
		else {
			c=getDataSource(contexto,dataSource).getConnection(user,password);
		}
		

		// Registration must come first, since the next line reads the current thread's entry.
		registrarCurrentThread();
		
		((Q70DatosDeThread) threadsCached.get(getThreadCachedKey())).getListaConexiones().add(c);

		// With a limit of 100, the 101st connection triggers a purge and the counter restarts, so
		// purges happen every 101 connections.
		contadorConexionesCacheadas++;
		if(contadorConexionesCacheadas > limiteControladorConexionesCacheadas){
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE,Q70TraceLevel.DEBUG,"Va a entrar en el metodo limpiarConexionesThreads():");			
			}	
			limpiarConexionesThreads();
			contadorConexionesCacheadas=0;
		}
		
			
		
		return c;
	}

	/**
	 * Only a thread's first call creates its entry. The common log data is taken at that moment
	 * and kept for later calls.
	 */
	public void registrarCurrentThread(){
		if (!threadsCached.containsKey(getThreadCachedKey())){
			Q70DatosComunes datos=Q70GestorLogs.getSingleton().getCommonDataManager().getData();
			threadsCached.put(
					getThreadCachedKey()
					,
					new Q70DatosDeThread(Thread.currentThread(),datos,Collections.synchronizedList(new ArrayList(4)))
					
				);

	        if (traza.isTraceActive()) {
	            traza.trace(ID_COMPONENTE,Q70TraceLevel.DEBUG,"registrarCurrentThread():" + ((Q70DatosDeThread) threadsCached.get(getThreadCachedKey())).getThread());
	        }				

		}		
	}
	
	/**
	 * Walks a snapshot of the entries, so threads registered during the purge are skipped.
	 */
	private synchronized void limpiarConexionesThreads(){		
		CollectionUtils.forAllDo(new ArrayList(threadsCached.values()) , new Closure(){
			public void execute(Object input) {
				limpiarConexionesThreads(((Q70DatosDeThread) input).getListaConexiones());				
				 				
			}			
		});
	}

	/**
	 * Only closed connections are removed. A connection whose isClosed throws is kept.
	 */
	private synchronized void limpiarConexionesThreads(List conexiones){
		final List listaABorrar=new ArrayList(conexiones.size());
		// La lista es del hilo que la usa: se recorre con su bloqueo
		synchronized (conexiones) {
		CollectionUtils.forAllDo(conexiones,new Closure(){
			public void execute(Object input){
				Connection conexion=(Connection)input;
				try {
					if (conexion.isClosed()) {
						listaABorrar.add(conexion);
					}
				} 
				catch (SQLException e) {					
				}	
			}
		});
		
		conexiones.removeAll(listaABorrar);
		}
		
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE,Q70TraceLevel.DEBUG, "limpiarConexionesThreads():" + "(Conexiones abiertas=" + conexiones.size() + "),(Conexiones limpiadas=" + listaABorrar.size() + ")");		
		}		
	}	
	/**
	 * Closes each connection that is still open. An SQLException is traced and the rest are still
	 * processed. With advertir, it logs a WARN incidence with the user id from the current
	 * thread's entry, which must still be registered.
	 */
	private void cerrarConexionesThreads(List listaConexiones,final boolean advertir){		
		CollectionUtils.forAllDo(listaConexiones, new Closure(){
			public void execute(Object input){
				Connection conexion=(Connection)input;
				try {
					if (!conexion.isClosed()) {					
						conexion.close();
						if (advertir){
							Q70LogIncidencias logIncidencias=Q70LogIncidencias.getSingleton();
							if (logIncidencias.isEnabled()){
								
								logIncidencias.log(new Q70ConectorJDBCException(this.getClass().toString(),"removeCurrentThreadResources",
										"Conexion NO cerrada por usuario:"+((Q70DatosDeThread)threadsCached.get(getThreadCachedKey())).getDatosComunes().getIdUsuario(),null),
										ID_COMPONENTE, "WARN");		
	
								
							}
							
						} 						
					}						
				} 
				catch (SQLException e) {		
			        if (traza.isTraceActive()) {
			            traza.trace(ID_COMPONENTE,Q70TraceLevel.DEBUG,"Error en conexion :" + e.getMessage());
			        }					
				}	
			}			
		});
	}
	
	
	
	/**
	 * A null part becomes "" the first time its getter runs, so a null context and "" produce
	 * equal keys.
	 */
	private class ConectorJDBCKey {
		 private String initialContextKey;
		 private String dataSourceName;
		 
		 public ConectorJDBCKey(String initialContextKey, String dataSourceName) {
			 this.initialContextKey = initialContextKey;
			 this.dataSourceName = dataSourceName;
		 }

		 public String getDataSourceName(){
			 if (dataSourceName==null) {
			 	this.dataSourceName="";
			 }
			return dataSourceName;
		}

		public String getInitialContextKey(){
		 	if (initialContextKey==null) {
			 	this.initialContextKey="";
			}
		 	return initialContextKey;
		}

		/**
		 * Objects of another type fail the cast and compare unequal.
		 */
		public boolean equals(Object objeto)
     	{
     	     if (this == objeto) return true;
     	     
     	     ConectorJDBCKey key=null;
     	     try{
     	    	 key=(ConectorJDBCKey)objeto;
     	     }
     	     catch(ClassCastException e){
     	    	 return false;
     	     }
     	     
     	     if (getInitialContextKey().equals(key.getInitialContextKey())
     	    		 && getDataSourceName().equals(key.getDataSourceName())) {
     	     		return true;
     	     	}
     	     else {
     	     		return false;
     	     }
     	     
     	}

		/**
		 * Uses the same normalized strings as equals, so equal keys share a hash.
		 */
		public int hashCode(){
			return getInitialContextKey().hashCode()+getDataSourceName().hashCode();
		}

	}

}
