package es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIEDynaClass;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70ContextoUtilidades;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70DatosDeSqlCampo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.collections.CollectionUtils;

/*********************************************************************************************
 Clase de persistencia para recuperar y salvar en base de datos los atributos de la sesion de usuario
 *********************************************************************************************/
public class Q70PersistenciaSesionUsuarioDesdeBD extends Q70PersistenciaDesdeBD{

    /** Identificador de traza del componente */
    private static final String ID_COMPONENTE="PERSISTENCIA_SESIONUSUARIO_DESDE_BD";
	
	//Informacion del atributo concreto a recuperar o guardar
	private transient String atributoAModificar;	
	
	//Nombres de la base de datos
	private static final String SQL_ID_CONTEXTO = "ID_SES";
	private static final String SQL_NOMBRE_ATRIBUTO = "ATRIBUTO_SES";
	private static final String SQL_DATOS_ATRIBUTO = "DATOS_SES";
	
	/*******************************************************************
	 * Inicializa el objeto
	 * @param contextoParent el objeto contenedor
	 *******************************************************************/	
	public Q70PersistenciaSesionUsuarioDesdeBD(Object contextoParent)
							throws Q70PersistenciaMalInicializadaException {
		super(contextoParent);  
	}
	
	/*******************************************************************
	 * Comprueba el el contexto en memoria coincide con el almacenado 
	 * por este gestor en el medio de persistencia
	 * @return true si coinciden
	 *******************************************************************/	
	public boolean isMismoContexto() {
		
		if (traza.isTraceActive()){
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "*** INICIO isMismoContexto() *****************************");		    	        	
	    }	    
	    
	    
	    // With no persistence handler, memory counts as matching only when nothing is pending in
	    // the modified list. A null list counts as empty.
	    if (this.getManejadorPersistencia()==null){
	    	if ((getContextoEJIEParent().getListaModificados()==null)||(getContextoEJIEParent().getListaModificados().size()==0)){
		    	if (traza.isTraceActive()){
		    		traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "*** FIN    isMismoContexto():true *****************************");		    	        	
		        }
	    		return true;				
	    	} else {
		    	if (traza.isTraceActive()){
		    		traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "*** FIN    isMismoContexto():false *****************************");		    	        	
		        }
	    		return false;				
	    	}
	    } else {
	    	boolean respuesta = getManejadorPersistencia().isMismoContexto();
	    	if (traza.isTraceActive()){
	    		traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "*** FIN    isMismoContexto():"+respuesta+" *****************************");		    	        	
	        }
	    	return respuesta;	
	    }
	    
	}	
	
	/*******************************************************************
	 * Guarda las propiedades con estado modificado que se encuentran 
	 * en la lista interna de propiedades modificadas del objeto dinamico
	 *******************************************************************/	
	public void doSaveContexto(){
		    
		if (traza.isTraceActive()){
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "*** INICIO doSaveContexto() *****************************");		    	        	
	    }
	    
	    // A null or empty modified list returns here, before the synchronized block is entered.
	    if ((getContextoEJIEParent().getListaModificados()==null)||(getContextoEJIEParent().getListaModificados().size()==0)){
			if (traza.isTraceActive()){
				traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "*** FIN    doSaveContexto() *****************************");		    	        	
		    }		
	    	return;
		}
	
	    // RuntimeExceptions from the save are only traced, so the caller never sees a failed save.
	    try{	
		    doSaveSincronizado();
	    } catch (RuntimeException e){
			if (traza.isTraceActive()){
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en doSaveContexto():"+e.getMessage());
			}
	    }
	    
		if (traza.isTraceActive()){
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "*** FIN    doSaveContexto() *****************************");		    	        	
	    }
	}	
	
	
	/*******************************************************************
	 * Guarda las propiedades con estado modificado que se encuentran
	 * en la lista interna de propiedades modificadas del objeto dinamico
	 *******************************************************************/
	private synchronized void doSaveSincronizado(){
	        
		/*** Guardar solo los atributos de primer nivel que registren cambios ***/
	    for (Iterator it = getContextoEJIEParent().getListaModificados().iterator(); it.hasNext();){
	    	// atributoAModificar is the implicit argument for doGuardarDatos and doSaveKey, which
	    	// run inside super.doSaveContexto(). The method is synchronized so a concurrent save
	    	// on this instance cannot overwrite the field between those calls.
	    	atributoAModificar = (String) it.next();
	    	boolean valido = true;
	    	// When the field map is not empty, every modified attribute needs an entry in it. A
	    	// missing entry makes get return null, the call throws NullPointerException, and
	    	// doSaveContexto only traces it. Attributes marked no-persistente are skipped but are
	    	// still removed from the list below.
	    	if (getMapaSqlCampos().size()!=0) valido = !((Q70DatosDeSqlCampo)getMapaSqlCampos().get(atributoAModificar)).isNoPersistente();
	    	
	    	if (valido)	super.doSaveContexto();
	    	
	    	// Reset so the field holds no name once the loop finishes normally.
	    	atributoAModificar = null;
	    }
	    
	    // Reached only when every attribute was processed. If an exception escapes the loop, the
	    // list keeps all its entries, including those already saved.
	    getContextoEJIEParent().getListaModificados().clear(); //Limpiar la lista de estados modificados
		
	}
	
	
	/*******************************************************************
	 * Guarda en el objeto PreparedStatement la informacion de los datos
	 * que se quieren salvar en la clave 
	 * @param sentenciaPreparada la sentencia a rellenar
	 * @param nroSentencia el numero de sentencia
	 * @param unicaFila si se rellenan tambien los parametros de la clausula where
	 * @throws SQLException 
	 *******************************************************************/	
	protected void doGuardarDatos(PreparedStatement sentenciaPreparada, int nroSentencia, boolean unicaFila) throws SQLException{
		
		// Statement 0 is the only save statement; any other index throws with
		// MSG_FIN_LISTA_SENTENCIAS.
		if (nroSentencia != 0) throw new ArrayIndexOutOfBoundsException(MSG_FIN_LISTA_SENTENCIAS);
		
		
		//Serializar el objeto concreto en un campo binario
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        try {	            					
			ObjectOutputStream oos = new ObjectOutputStream(baos);
            // The attribute value and every object it references must be serializable. Otherwise
            // writeObject throws an IOException subtype, which is turned into SQLException below.
            oos.writeObject(getContextoEJIEParent().get(atributoAModificar));
            oos.flush();
            oos.close();
		} catch (IOException e) {				
			trazaExcepciones(e, "Error en doGuardarDatos() ", null);
			// No se escriben bytes incompletos sobre el atributo guardado
			throw new SQLException(e.getMessage(), e);
		}		
		if (traza.isTraceActive()){
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "doGuardarDatos() espacio ocupado por la serializacion de "+atributoAModificar+": "+baos.toByteArray().length);
	    }
				
		//Rellenar los parametros de las sentencias
		sentenciaPreparada.setString(1, getContextoEJIEParent().getIdContexto());    		
		sentenciaPreparada.setString(2, atributoAModificar);
        sentenciaPreparada.setBytes(3, baos.toByteArray());
		
        if (unicaFila){	        	 		        
	        sentenciaPreparada.setString(4, getContextoEJIEParent().getIdContexto());
	        sentenciaPreparada.setString(5, atributoAModificar);
        }
	}	
	
	/************************************************************
	 * Compara si los datos en la bbdd son igual a los datos 
	 * en memoria. Si hay al menos una propiedad diferente en la 
	 * tabla respecto a memoria devolveria false 
	 * @param resultadoConsulta el resultado de la consulta
	 * @throws SQLException 
	 ************************************************************/
	protected boolean doCompararDatos(ResultSet resultadoConsulta) throws SQLException {
		
		String atributoGuardar= null;
        ObjectInputStream ois = null;
		Object objetoDeserializado = null;
		Object objetoEnMemoria;
		
		//Para cada atributo de primer nivel
        do{
        	try{
        		// The do-while reads the current row before calling next(), so the result set must
        		// already be positioned on its first row. A row that fails to read or deserialize
        		// is traced and skipped, so it never counts as a difference. Only a compare
        		// returning false stops the loop early.
        		ois = new ObjectInputStream(resultadoConsulta.getBinaryStream(SQL_DATOS_ATRIBUTO));
        		// The name is trimmed before use, and the trimmed value is the key looked up in
        		// the context.
        		atributoGuardar = resultadoConsulta.getString(SQL_NOMBRE_ATRIBUTO).trim();
            	objetoEnMemoria = getContextoEJIEParent().get(atributoGuardar);        		

            	objetoDeserializado = ois.readObject();
            	
            	if (!Q70ContextoUtilidades.compare(objetoEnMemoria, objetoDeserializado)){
            		return false;
            	}        		
        	} catch (IllegalArgumentException e) {			
				trazaExcepciones(e, "Error en doRecogerDatos() ", resultadoConsulta.getString(SQL_NOMBRE_ATRIBUTO));
			} catch (NullPointerException e) {			
				trazaExcepciones(e, "Error en doRecogerDatos() ", resultadoConsulta.getString(SQL_NOMBRE_ATRIBUTO));
			} catch (ConversionException e) {			
				trazaExcepciones(e, "Error en doRecogerDatos() ", resultadoConsulta.getString(SQL_NOMBRE_ATRIBUTO));
			} catch (IOException e) {			
				trazaExcepciones(e, "Error en doRecogerDatos() ", null);
			} catch (ClassNotFoundException e) {
				trazaExcepciones(e, "Error en doRecogerDatos() ", null);				
			}
        } while (resultadoConsulta.next());        	
		
		return true;		
	}

	/************************************************************
	 * Recupera los datos de la query y pone el estado del objeto
	 * dinamico con dichos datos 
	 * @param resultadoConsulta el resultado de la consulta
	 * @throws SQLException 
	 ************************************************************/
	protected boolean doRecogerDatos(ResultSet resultadoConsulta) throws SQLException {
		
		String atributoGuardar;
        ObjectInputStream ois = null;
		Collection atributosRecuperados;
		
		// Runs before reading so that the modified list holds the candidates. After the loop, only
		// the candidates not found in the table remain, and they are written on the next save.
		pasarPropiedadesAListaModificados();
		atributosRecuperados = new ArrayList(getContextoEJIEParent().getListaModificados().size());
		
		//Para cada atributo de primer nivel
        do{
        	try{
            	// The row contract is the same as in doCompararDatos: the current row is read
            	// before next(). A failing row is traced and left out of atributosRecuperados, so
            	// it stays in the modified list.
            	ois = new ObjectInputStream(resultadoConsulta.getBinaryStream(SQL_DATOS_ATRIBUTO));
            	atributoGuardar = resultadoConsulta.getString(SQL_NOMBRE_ATRIBUTO).trim();
            	getContextoEJIEParent().set(atributoGuardar, ois.readObject());
            	atributosRecuperados.add((resultadoConsulta.getString(SQL_NOMBRE_ATRIBUTO)).trim());
        	} catch (IllegalArgumentException e) {			
				trazaExcepciones(e, "Error en doRecogerDatos() ", resultadoConsulta.getString(SQL_NOMBRE_ATRIBUTO));
			} catch (NullPointerException e) {			
				trazaExcepciones(e, "Error en doRecogerDatos() ", resultadoConsulta.getString(SQL_NOMBRE_ATRIBUTO));
			} catch (ConversionException e) {			
				trazaExcepciones(e, "Error en doRecogerDatos() ", resultadoConsulta.getString(SQL_NOMBRE_ATRIBUTO));
			} catch (IOException e) {			
				trazaExcepciones(e, "Error en doRecogerDatos() ", null);
			} catch (ClassNotFoundException e) {
				trazaExcepciones(e, "Error en doRecogerDatos() ", null);				
			}
        } while (resultadoConsulta.next());        	

        //Dejar en la lista de modificados solo los atributos que no estan en la bbdd
        Collection diferencia = CollectionUtils.subtract(getContextoEJIEParent().getListaModificados(),atributosRecuperados);
        // subtract returns a new collection, so it is taken before clearing. It removes one
        // occurrence per recovered name; for example, [a, b, c] minus recovered [a, c] leaves [b].
        getContextoEJIEParent().getListaModificados().clear();
        getContextoEJIEParent().getListaModificados().addAll(diferencia);       
		
		return true;
	}	
	

	/************************************************************
	 * Guarda en el objeto PreparedStatement la informacion de los datos
	 * que se quieren salvar en la clave 
	 * @param sentenciaPreparada la sentencia a rellenar
	 * @param nroSentencia el numero de sentencia
	 * @throws SQLException 
	 ************************************************************/
	protected void doSelectKey(PreparedStatement sentenciaPreparada, int nroSentencia) throws SQLException {
		
		// Accepts one index per first-level property and binds only the context id for each one.
		if (nroSentencia >= ((Q70ContextoEJIEDynaClass)getContextoEJIEParent().getDynaClass()).getPropiedadesDePrimerNivel().length) {
			throw new ArrayIndexOutOfBoundsException(MSG_FIN_LISTA_SENTENCIAS); 
		}else{
			//Recuperar el indice id del contexto
			//rellenar sentencia preparada
			sentenciaPreparada.setString(1, getContextoEJIEParent().getIdContexto());
	    }		
	}	
	
	/************************************************************
	 * Guarda en el objeto PreparedStatement la informacion de los datos
	 * que se quieren salvar en la clave 
	 * @param sentenciaPreparada la sentencia a rellenar
	 * @param i el numero de sentencia
	 * @throws SQLException 
	 ************************************************************/
	protected void doSaveKey(PreparedStatement sentenciaPreparada, int i) throws SQLException {
	
		if (i != 0){
			throw new ArrayIndexOutOfBoundsException(MSG_FIN_LISTA_SENTENCIAS);				
		} else {
			//Rellenar los parametros de las sentencias
			sentenciaPreparada.setString(1, getContextoEJIEParent().getIdContexto());
			sentenciaPreparada.setString(2, atributoAModificar);
	    }		

	}	
		
	
	/************************************************************
	 * Guarda en el objeto PreparedStatement la informacion de los datos
	 * que se quieren salvar en la clave 
	 * @param sentenciaPreparada la sentencia a rellenar
	 * @param indice el indice de la propiedad de primer nivel
	 * @throws SQLException 
	 ************************************************************/
	@SuppressWarnings("unchecked")
	protected void doDeleteKey(PreparedStatement sentenciaPreparada,int indice) throws SQLException {
		
		//Obtener la descripcion de las propiedades de primer nivel
		DynaProperty[] propertyDescriptors = ((Q70ContextoEJIEDynaClass)getContextoEJIEParent().getDynaClass()).getPropiedadesDePrimerNivel();
		
		//comprobar si hay mas descendientes
		if (indice >= propertyDescriptors.length) {		
			throw new ArrayIndexOutOfBoundsException(MSG_FIN_LISTA_SENTENCIAS); 
		}else{
	    
			//rellenar sentencia preparada
			sentenciaPreparada.setString(1, getContextoEJIEParent().getIdContexto());
			// Binds the id and the name of the first-level property at indice. An index at or past
			// the property count throws instead.
			sentenciaPreparada.setString(2, propertyDescriptors[indice].getName());
		}	    
	}
	
	/************************************************************
	 * Sentencia para recuperar un atributo almacenado en la base de datos
	 * @param nroSentencia el numero de sentencia a recuperar
	 * @return la sentencia SQL
	 ************************************************************/
	protected String getFindSentence(int nroSentencia){
		
		String sqlSentence;		
	
	    // Every index from 0 to the number of first-level properties minus 1 returns the same
	    // text. For example, with 3 properties, 0 to 2 succeed and 3 throws.
	    if (isArrayIndexOutOfBoundsException(nroSentencia)){				
			throw new ArrayIndexOutOfBoundsException(MSG_FIN_LISTA_SENTENCIAS);			
		}
		
		//Sentencia para seleccionar los datos de la clave
		sqlSentence = "select "+
					  SQL_ID_CONTEXTO+", "+SQL_NOMBRE_ATRIBUTO+", "+SQL_DATOS_ATRIBUTO+
					  " from "+getSqlTabla()+
					  " where "+
					  SQL_ID_CONTEXTO+"=? and "+
					  SQL_NOMBRE_ATRIBUTO+"=?";

		setUltimaSenteciaSqlEjecutada(sqlSentence);		            	
		trazaSenteciaEjecutable(sqlSentence);		    
        
		return sqlSentence;		
		
	}	
	
	
	/************************************************************
	 * Selecciona todos los datos con dicha clave 
	 * @param nroSentencia el numero de sentencia
	 * @return la sentencia SQL
	 ************************************************************/
	protected String getSelectSentence(int nroSentencia){
		
		String sqlSentence;		
	
	    // Same index range as getFindSentence; each accepted index returns the same select by
	    // context id.
	    if (isArrayIndexOutOfBoundsException(nroSentencia)){				
			throw new ArrayIndexOutOfBoundsException(MSG_FIN_LISTA_SENTENCIAS);			
		}
		
		//Sentencia para seleccionar los datos de la clave
		sqlSentence = "select "+
					  SQL_ID_CONTEXTO+", "+SQL_NOMBRE_ATRIBUTO+", "+SQL_DATOS_ATRIBUTO+
					  " from "+getSqlTabla()+
					  " where "+
					  SQL_ID_CONTEXTO+"=?";

		setUltimaSenteciaSqlEjecutada(sqlSentence);		            	
		trazaSenteciaEjecutable(sqlSentence);		    
        
		return sqlSentence;		
	}		
	
	/************************************************************
	 * Elimina todos los datos con dicha clave 
	 * @param nroSentencia el numero de sentencia
	 * @return la sentencia SQL
	 ************************************************************/
	protected String getDeleteSentence(int nroSentencia){
		
		String sqlSentence;
	
	    //Si hay mas claves
	    if (nroSentencia != 0) throw new ArrayIndexOutOfBoundsException(MSG_FIN_LISTA_SENTENCIAS);
		
		//Sentencia para la borrar los datos
		sqlSentence = "delete from "+getSqlTabla()+" where "+
						SQL_ID_CONTEXTO+"=?";

		// This single statement removes every row of the context at once.
		trazaSenteciaEjecutable(sqlSentence);		    
			
		return sqlSentence;
		
	}	
	
	/************************************************************
	 * Lleva a cabo la insercion de los datos en la base de datos
	 * @param nroSentencia el numero de sentencia
	 * @return la sentencia SQL
	 ************************************************************/
	protected String getInsertSentence(int nroSentencia){

		String sqlSentence;
	
	    //Si hay mas claves
	    if (nroSentencia != 0) throw new ArrayIndexOutOfBoundsException(MSG_FIN_LISTA_SENTENCIAS);
	
	    //Payload con un solo objeto de datos
		sqlSentence = "insert into "+getSqlTabla()+" values (?,?,?)";
			
		setUltimaSenteciaSqlEjecutada(sqlSentence);
		trazaSenteciaEjecutable(sqlSentence);		    
		        
		return sqlSentence;		
	}	
	
	/************************************************************
	 * Actualiza los datos en la base de datos
	 * @param nroSentencia el numero de sentencia
	 * @return la sentencia SQL
	 ************************************************************/
	protected String getUpdateSentence(int nroSentencia){
		
		String sqlSentence;
	
	    //Si hay mas claves
	    if (nroSentencia != 0){
			throw new ArrayIndexOutOfBoundsException(MSG_FIN_LISTA_SENTENCIAS);				
						    			
		}			
		
		
		// Rewrites all three columns of the row located by id and attribute name. doGuardarDatos
		// binds its five parameters when unicaFila is true.
		sqlSentence = "update "+getSqlTabla()+" set "+
		              SQL_ID_CONTEXTO+"=?, "+SQL_NOMBRE_ATRIBUTO+"=?, "+SQL_DATOS_ATRIBUTO+
		              "=? where "+
		              SQL_ID_CONTEXTO+"=? and "+
		              SQL_NOMBRE_ATRIBUTO+"=?";
		
		setUltimaSenteciaSqlEjecutada(sqlSentence);
		trazaSenteciaEjecutable(sqlSentence);
		    
		return sqlSentence;
		
	}	
	
	/************************************************************
	 * Traza de errores
	 * @param e la excepcion producida
	 * @param mensajeTraza el mensaje inicial de la traza
	 * @param nombreAtributo el atributo afectado, o null
	 ************************************************************/
	private void trazaExcepciones(Exception e, String mensajeTraza, String nombreAtributo){
		
		StringBuffer sb;
		
		// The message is built only when tracing is active.
		if (traza.isTraceActive()){
			sb = new StringBuffer(mensajeTraza);
			sb.append(e.getClass());
			sb.append(": ");
			sb.append(e.getMessage());
			if (nombreAtributo!=null){
				sb.append("...nombreAtributo:");
				sb.append(nombreAtributo);				
			}			
	    	traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, sb.toString());
	    }
		
	}	
	
	/************************************************************
	 * Se comprueba si hay una excepcion de array
	 * @param indice el indice a comprobar
	 * @return true si el indice supera las propiedades de primer nivel
	 ************************************************************/
	private boolean isArrayIndexOutOfBoundsException(int indice){
		
		Q70ContextoEJIEDynaClass claseDinamica;
		
		claseDinamica = (Q70ContextoEJIEDynaClass)getContextoEJIEParent().getDynaClass();
		// True when indice is at or beyond the count of first-level properties; negative indices
		// return false.
		if (indice >= claseDinamica.getPropiedadesDePrimerNivel().length){
			return true;			
						    			
		}
		return false;
	}
	
}
