package es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia;

import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70ContextoUtilidades;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70DatosDeSqlCampo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Esta clase se encarga de cargar y guardar datos en la BD asociados a globals.
 */
public class Q70PersistenciaGlobalDesdeBD extends  Q70PersistenciaDesdeBD	{	
	private static final String ID_COMPONENTE = "PERSISTENCIA_GLOBAL_DESDE_BD"; 
	private transient StringBuffer auxiliarSB ;
	private static final String STR_SELECT = "select ";
	private static final String STR_INSERT = "insert into ";
	private static final String STR_UPDATE = "update ";
	private static final String STR_DELETE = "delete ";
	private static final String STR_FROM =  " from ";
	private static final String STR_WHERE =  " where ";
	private static final String STR_UPDATE_SET =  " set ";
	private static final String STR_INSERT_VALUES =  " values (";
	private static final String STR_INSERT_FIN =  ")";
	private static final String STR_SEPARADOR =  ", ";
	private static final String STR_IGUAL =  "=";
	private static final String STR_AND =  " and ";
	private static final String STR_INTERROGANTE =  "?";	
	private transient String strSelectSentence;
	private transient String strInsertSentence;
	private transient String strUpdateSentence;
	private transient String strDeleteSentence;
	private transient String strWhereCondiction;
	
	/**
	 * @param contexto Objecto padre del que se van a persistir los datos
	 * @throws Q70PersistenciaMalInicializadaException si la persistencia no se ha inicializado correctamente
	 */
	public Q70PersistenciaGlobalDesdeBD(Object contexto) throws Q70PersistenciaMalInicializadaException {
		super(contexto);
	}

	/**
	 * Bind order must match the cached sentences. For insert it is ID, then every field in list
	 * order. For update it is every field for SET, then ID and the key fields for WHERE. Only
	 * sentence 0 exists.
	 */
	protected void doGuardarDatos(PreparedStatement stElement, int nStatement, boolean bIsUpdate) throws SQLException{
		if(nStatement != 0) 
			{
			throw new ArrayIndexOutOfBoundsException(MSG_FIN_LISTA_SENTENCIAS);
			}		
		int nIndex = 1;//para cada sentencia empezamos por 1
		if(!bIsUpdate)
		{
			// The insert has no column list, so the table's columns must be ID followed by the
			// fields in list order.
			stElement.setObject(nIndex++,getContextoEJIEParent().getIdContexto());
		  }
		for(Q70DatosDeSqlCampo campo : (List<Q70DatosDeSqlCampo>) getListaSqlCampos())
		{
			setSqlField(stElement,nIndex++, campo);
		}
 		if(bIsUpdate)
 		{
			// The WHERE clause holds ID=? and then one placeholder per key field, so these indexes
			// follow the SET ones. With 3 fields, one of them a key, SET uses indexes 1-3, ID uses
			// 4 and the key uses 5.
			stElement.setObject(nIndex++,getContextoEJIEParent().getIdContexto());
			for(Q70DatosDeSqlCampo campo : (List<Q70DatosDeSqlCampo>) getListaSqlCampos())
			{
				if(campo.isKey()){
					setSqlField(stElement,nIndex++, campo);
				}
			}				
			
		}
		
	}
    
    /**
     * Returns false at the first field that differs. An empty field list compares as equal.
     */
    protected boolean doCompararDatos(ResultSet rs) throws SQLException{
		//Comparamos los globals de BD con los del contexto
    	for(Q70DatosDeSqlCampo campo : (List<Q70DatosDeSqlCampo>) getListaSqlCampos())
		{
    		// Trimming means a padded value such as "AB  " from the database matches "AB" in the
    		// context.
    		Object dato = rs.getObject(campo.getNombreSqlCampo());
    		if(dato instanceof String)
    		{
    			//Quitamos espacios que vayan a ser innecesarios, como por ejemplo relleno del char de oracle
    			dato = ((String)dato).trim();
    		}
    		if(!Q70ContextoUtilidades.compare(getContextoEJIEParent().get(campo.getNombreContextoEquivalente()),dato))
    		{
    			return false;
    		}
		}
		return true;
    }
    
    /**
     * All values are read before the result set is closed, and only then written to the context.
     * The caller cannot read from the result set after this returns.
     */
    protected boolean doRecogerDatos(ResultSet rs) throws SQLException{
		//Recogemos todos los globals de la que se dispone en BD
    	Map<Q70DatosDeSqlCampo,Object> map = new HashMap<Q70DatosDeSqlCampo,Object>(getListaSqlCampos().size());
    	for(Q70DatosDeSqlCampo campo : (List<Q70DatosDeSqlCampo>) getListaSqlCampos())
		{
    		Object dato = rs.getObject(campo.getNombreSqlCampo());
    		if(dato instanceof String)
    		{
    			//Quitamos espacios que vayan a ser innecesarios, como por ejemplo relleno del char de oracle
    			dato = ((String)dato).trim();
    		}
			map.put(campo, dato);
		}
    	rs.close();
    	for(Q70DatosDeSqlCampo campo : (List<Q70DatosDeSqlCampo>) getListaSqlCampos())
		{
			getContextoEJIEParent().set(campo.getNombreContextoEquivalente(),map.get(campo));
		}
		return true;
    }
    
    
	/**
	 * Save and delete reuse the shared WHERE clause, so they bind exactly as select does.
	 */
	protected void doSaveKey(PreparedStatement stElement, int nSentence) throws SQLException{
		doSelectKey(stElement, nSentence);
		
	}
	protected void doDeleteKey(PreparedStatement stElement, int nSentence) throws SQLException{
   	doSelectKey(stElement, nSentence);
		
	}
	
	/**
	 * Only ID and the key fields are bound here, so any text returned by getSqlWhere() must
	 * contain no placeholders of its own.
	 */
	protected void doSelectKey(PreparedStatement stElement, int nSentence) throws SQLException{
		int nIndex = 1;//Una sola sentencia
		stElement.setObject(nIndex++,getContextoEJIEParent().getIdContexto());//Primer campo de la key
		for(Q70DatosDeSqlCampo campo : (List<Q70DatosDeSqlCampo>) getListaSqlCampos())
		  {
			if(campo.isKey()){
				setSqlField(stElement,nIndex++, campo);
			}
		 }			
		
		
	}
	
	/**
	 * The value is taken from the context under the field's equivalent name, not its SQL column
	 * name.
	 */
	private void setSqlField(PreparedStatement stElement, int nIndex, Q70DatosDeSqlCampo campo) throws SQLException{
			stElement.setObject(nIndex,getContextoEJIEParent().get(campo.getNombreContextoEquivalente()));
		}

	/**
	 * Obtiene la sentencia DELETE correspondiente a los datos del contexto
	 * @param nSentence indice para saber que sentencia ejecutable se pide. En este caso debe ser 0
	 * @return la sentencia a ejecutar
	 */	
    protected String getDeleteSentence(int nSentence){
		if(nSentence != 0) {
			throw new ArrayIndexOutOfBoundsException(MSG_FIN_LISTA_SENTENCIAS);
		}
//Si el String ya existia lo leemos de cache porque tiene el valor buscado.
		if(strDeleteSentence != null) {
			setUltimaSenteciaSqlEjecutada(strDeleteSentence);
			trazaSenteciaEjecutable(strDeleteSentence);
		    return strDeleteSentence;
		}	    	
		// getWhereCondicion appends to this shared buffer, so it must run after the table name has
		// been added.
		auxiliarSB = new StringBuffer(100);
		auxiliarSB.append(STR_DELETE);
		auxiliarSB.append(STR_FROM);
		auxiliarSB.append(getSqlTabla());
		
		getWhereCondicion();
		
		strDeleteSentence = auxiliarSB.toString();
		setUltimaSenteciaSqlEjecutada(strDeleteSentence);
		trazaSenteciaEjecutable(strDeleteSentence);
		return strDeleteSentence;
	}

	/**
	 * Obtiene la sentencia INSERT correspondiente a los datos del contexto
	 * @param nSentence indice para saber que sentencia ejecutable se pide. En este caso debe ser 0
	 * @return la sentencia a ejecutar
	 */	
	protected String getInsertSentence(int nSentence) {
		if(nSentence != 0) {
			throw new ArrayIndexOutOfBoundsException(MSG_FIN_LISTA_SENTENCIAS);
		}
		//Si el String ya existia lo leemos de cache porque tiene el valor buscado.
		if(strInsertSentence != null) {
			setUltimaSenteciaSqlEjecutada(strInsertSentence);
			trazaSenteciaEjecutable(strInsertSentence);
		    return strInsertSentence;
		}
		auxiliarSB = new StringBuffer(100);		
		auxiliarSB.append(STR_INSERT);
		auxiliarSB.append(getSqlTabla());
		auxiliarSB.append(STR_INSERT_VALUES);
		Iterator<Q70DatosDeSqlCampo> it = getListaSqlCampos().iterator();
		// One placeholder for ID plus one per field. With 3 fields this gives "values (?, ?, ?,
		// ?)".
		auxiliarSB.append(STR_INTERROGANTE);
		while (it.hasNext())	{				
			it.next();
			auxiliarSB.append(STR_SEPARADOR);
			auxiliarSB.append(STR_INTERROGANTE);
		}
		auxiliarSB.append(STR_INSERT_FIN);
		strInsertSentence = auxiliarSB.toString();		
		setUltimaSenteciaSqlEjecutada(strInsertSentence);
		trazaSenteciaEjecutable(strInsertSentence);
		return strInsertSentence;
	}
	 
	 /**
	  * Find and select share the same cached sentence.
	  */
	 protected String getFindSentence(int nSentence) {
	    	return getSelectSentence(nSentence);
	 }
		
	/**
	 * Obtiene la sentencia SELECT especifica para buscar los datos guardados de este contexto.
	 * @param nSentence indice para saber que sentencia ejecutable se pide.
	 * @return la sentencia a ejecutar
	 */
	protected String getSelectSentence(int nSentence){
//Si el String ya existia lo leemos de cache porque tiene el valor buscado.
		if(strSelectSentence != null) {
			// Each sentence is built once per instance and kept in a transient field. Later
			// changes to the field list or table are not reflected. After deserialization the
			// field is null again, so the sentence is rebuilt.
			setUltimaSenteciaSqlEjecutada(strSelectSentence);
			trazaSenteciaEjecutable(strSelectSentence);
		    return strSelectSentence;
		}
		//No existia el String se crea y se guarda en la variable para una futura utilizacion.
		auxiliarSB = new StringBuffer(100);
	    auxiliarSB.append(STR_SELECT);
	    Iterator<Q70DatosDeSqlCampo> it = getListaSqlCampos().iterator();
	    if(it.hasNext())	{
		  auxiliarSB.append(it.next().getNombreSqlCampo());			
		}
	    while (it.hasNext())	{
		   auxiliarSB.append(STR_SEPARADOR);
		   auxiliarSB.append(it.next().getNombreSqlCampo());
		}
		auxiliarSB.append(STR_FROM);
		auxiliarSB.append(getSqlTabla());
//Las condiciones WHERE
		getWhereCondicion();
		strSelectSentence = auxiliarSB.toString();
		setUltimaSenteciaSqlEjecutada(strSelectSentence);
		trazaSenteciaEjecutable(strSelectSentence);
		return strSelectSentence;
	}

	/**
	 * Obtiene la sentencia UPDATE correspondiente a los datos del contexto
	 * @param nSentence indice para saber que sentencia ejecutable se pide. En este caso debe ser 0
	 * @return la sentencia a ejecutar
	 */
	protected String getUpdateSentence(int nSentence) {
		if(nSentence != 0) {  
			throw new ArrayIndexOutOfBoundsException(MSG_FIN_LISTA_SENTENCIAS);
		}	
		//Si el String ya existia lo leemos de cache porque tiene el valor buscado.
		if(strUpdateSentence != null) {
			setUltimaSenteciaSqlEjecutada(strUpdateSentence);
			trazaSenteciaEjecutable(strUpdateSentence);			
		    return strUpdateSentence;
		}
		//No existia el String se crea y se guarda en la variable para una futura utilizacion.
		auxiliarSB = new StringBuffer(100);
		auxiliarSB.append(STR_UPDATE);
		auxiliarSB.append(getSqlTabla());
		auxiliarSB.append(STR_UPDATE_SET);
		Iterator<Q70DatosDeSqlCampo> it = getListaSqlCampos().iterator();
		if(it.hasNext())	{
			auxiliarSB.append(it.next().getNombreSqlCampo());
			auxiliarSB.append(STR_IGUAL);
			auxiliarSB.append(STR_INTERROGANTE); 
		}
		while (it.hasNext())	{
			auxiliarSB.append(STR_SEPARADOR);
			auxiliarSB.append(it.next().getNombreSqlCampo());
			auxiliarSB.append(STR_IGUAL);
			auxiliarSB.append(STR_INTERROGANTE);
		} 
//Las condiciones WHERE
		getWhereCondicion();
		strUpdateSentence = auxiliarSB.toString();
		setUltimaSenteciaSqlEjecutada(strUpdateSentence);
		trazaSenteciaEjecutable(strUpdateSentence);		
		return strUpdateSentence;
	
	}
	/**
	 * Construye la condicion WHERE (se guarda en cache) y la anade a auxiliarSB.
	 */
	private void getWhereCondicion(){
		//Si el String ya existia lo leemos de cache porque tiene el valor buscado.
		if(strWhereCondiction != null) {
			// The cached clause is shared by select, update and delete, so all three always have
			// the same WHERE text and bind order.
			auxiliarSB.append(strWhereCondiction);
		    return;
		}
		//No existia el String se crea y se guarda en la variable para una futura utilizacion.
		StringBuffer auxiliarWhereSB = new StringBuffer(30);
	    auxiliarWhereSB.append(STR_WHERE);
	    auxiliarWhereSB.append(getSqlWhere());
	    boolean primerWhereOK = true;
	    // When there is no extra condition, the clause begins directly with ID=?.
	    if (!getSqlWhere().equals("")){
	    	primerWhereOK = false;
	    	auxiliarWhereSB.append(STR_AND);
	    }
//Identificador del contexto como primer campo de la clave
	    auxiliarWhereSB.append("ID");
	    auxiliarWhereSB.append(STR_IGUAL);
		auxiliarWhereSB.append(STR_INTERROGANTE); 	
		
		
	    boolean primerKeyOK = true;
	    // Key fields are appended in list order, which is the order doSelectKey and doGuardarDatos
	    // bind them.
	    for(Q70DatosDeSqlCampo campo : (List<Q70DatosDeSqlCampo>) getListaSqlCampos())
		{
	    	if(campo.isKey()){
				if(primerKeyOK){
					auxiliarWhereSB.append(STR_AND);
				}
				auxiliarWhereSB.append(campo.getNombreSqlCampo());
				auxiliarWhereSB.append(STR_IGUAL);
				auxiliarWhereSB.append(STR_INTERROGANTE);
				primerKeyOK = true;
	    	}
		}
		strWhereCondiction = auxiliarWhereSB.toString();
		auxiliarSB.append(strWhereCondiction);
	}
}
