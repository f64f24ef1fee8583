package es.solmevo.frmk.infraestructura.tablas;

import java.util.HashMap;

/**
 * Settings of one code table, filled by Q70Configurador from the configuration file. The maps are
 * held by reference, not copied.
 */
public class Q70Tabla {

	//Variables relativas a la tabla
	private String nombreTabla;
	private String alias;
	private boolean enMem;
	private String indices;
	private boolean cargada=false;
	private String multilenguaje;
	private String datasource;

	//Columnas de la tabla
	private HashMap columnas = new HashMap();

	//Variables relativas al multilenguaje
	//para el caso de multilenguaje vertical
	private HashMap localesCodigo;
	//para el caso de multilenguaje horizontal
	private HashMap grupoLocalesColumnas;
	//nombre de la columna de multilenguaje. Para el caso de multilenguaje vertical
	private String colLenguaje;

	//estructura para almacenar los datos de la internacionalizacion
	private HashMap internationalization;


	//constructor, le pasamos el nombre de la tabla
	public Q70Tabla(String nameTabla) {

		nombreTabla = nameTabla;

	}

	public String getAlias(){
		return alias;
	}

	public void setAlias(String alias){
		this.alias = alias;
	}

	//poner estado
	public void setInMem(String status){
		// Boolean parsing gives true only for "true", ignoring case. Any other text, including
		// null, gives false.
		enMem = new Boolean(status);
	}

	public void setIndices(String indices){
		this.indices = indices;
	}

	//indica si la tabla tiene datos ya cargados
	public void setLoaded(String status){
		// Same parsing as setInMem. This flag decides which tables Q70Catalogo reports as loaded.
		cargada = new Boolean(status);
	}

	//añadir idioma de descripción
	public void setLanguages(HashMap lang){
		localesCodigo = lang;
	}

	//añadir datasource
	public void setDataSource(String ds){
		datasource = ds;
	}

	//añadir un nuevo atributo
	public void setColumn(String col, String val){
		columnas.put(col, val);
	}

	//recuperación del indicador de datos cargados
	public boolean getLoaded(){
		return cargada;
	}

	//recuperación del estado en memoria
	public boolean getInMem(){
		return enMem;
	}


	public String getIndices(){
		return indices;
	}


	//recuperación del nombre de la tabla
	public String getNameTabla(){
		return nombreTabla;
	}

	//obtención del datasource
	public String getDatasource(){
		return datasource;
	}


	//recuperación de los atributos
	public HashMap getColumn(){
		// Returns the internal map itself, so changes made by the caller affect this table.
		return columnas;
	}

	//recuperación del código del lenguaje
	public HashMap getLanguages(){
		return localesCodigo;
	}

	//recuperación de la columna lenguaje
	public String getColNameLanguage(){
		return colLenguaje;
	}

	//añadir columna
	public void setColNameLanguage(String cL){
		colLenguaje = cL;
	}

	//obtención del tipo de Multilenguaje
	public String getMultilenguaje(){
		return multilenguaje;
	}

	//establecer el tipo de multilenguaje
	public void setMultilanguage(String mult){
		multilenguaje = mult;
	}

	public void setFields(HashMap gLC){
		grupoLocalesColumnas = gLC;
	}

	public HashMap getFields(){
		return grupoLocalesColumnas;
	}

	/**
	 * Values are not escaped, and fields that were never set print as "null".
	 */
	public String toString(){
		String result;
		result = "\n<tabla id=" + nombreTabla + ">\n";
		result+= "<alias>" + alias + "</alias>\n";
		result+= "<enMemoria>" + enMem + "</enMemoria>\n";
		result+= "<indices>" + indices + "</indices>\n";
		result+= "<cargada>" + cargada + "</cargada>\n";
		result+= "<datasource>" + datasource + "</datasource>\n";
		result+= "<multilenguaje>" + multilenguaje + "</multilenguaje>\n";
		result+= "<colLenguaje>" + colLenguaje + "</colLenguaje>\n";
		return result;
	}


	/**
	 * Método que crea un HashMap con toda la información de la tabla, a excepción
	 * de los nombres de las columnas
	 */
	public HashMap getInfoTable(){
		// Leaves out columns, enMem, cargada, indices and datasource. The nested maps are shared
		// with this table, not copied.
		HashMap tmpInfoTabla = new HashMap();
		tmpInfoTabla.put(Q70Constantes.ALIAS, alias);
		tmpInfoTabla.put(Q70Constantes.MULTILENGUAJE, multilenguaje);
		tmpInfoTabla.put(Q70Constantes.LOCALES_CODIGO, localesCodigo);
		tmpInfoTabla.put(Q70Constantes.COLUMNA_LENGUAJE, colLenguaje);
		tmpInfoTabla.put(Q70Constantes.GRUPO_LOCALES_COLUMNA, grupoLocalesColumnas);
		tmpInfoTabla.put(Q70Constantes.I18N, internationalization);
		return tmpInfoTabla;

	}

	/**
	 * Este método devuelve un HashMap con la información de la internacionalización
	 * @return internationalization
	 */
	public HashMap getInternationalization(){
		return internationalization;
	}

	/**
	 * Establece el HashMap de la internacionalización.
	 * @param inter
	 */
	public void setInternationalization(HashMap inter){
		this.internationalization = inter;
	}


}
