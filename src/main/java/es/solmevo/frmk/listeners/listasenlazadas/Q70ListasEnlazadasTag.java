package es.solmevo.frmk.listeners.listasenlazadas;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.iu.taglib.base.Q70JavascriptLib;
import es.solmevo.frmk.presentacion.iu.taglib.html.Q70BaseHandlerTag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * <p><b>Descripcion:</b></p>
 * Etiqueta para incluir el componente de "Listas Enlazadas".
 * <pre>
 * Atributos configurables:
 * table - Nombre de la tabla origen de datos
 *    Obligatorio
 * labelColumn - Nombre de la columna de la tabla origen de datos que se correspondera con el label
 *    Obligatorio
 * valueColumn - Nombre de la columna de la tabla origen de datos que se correspondera con el value
 *    Obligatorio
 * predicateColumn - Columna del criterio para realizar la seleccion de los datos
 *    Obligatorio si se utiliza el combo en cascada. Si no, no lo pongas.
 * predicateColumnNumeric - Indica si la predicateColumn se corresponde con una columna numerica.
 *    Opcional, por defecto es true. Indicar si la columna no es numerica o, si lo es, esta
 *    tratada como alfanumerica.
 * sourceTag - Nombre del elemento del formulario fuente para el cascading
 *    Obligatorio si se utiliza el combo en cascada. Si no, no lo pongas.
 * targetTag - Nombre del elemento del formulario destino del cascading.
 *    Obligatorio si no se especifica el javascriptReturnFunc
 * javascriptReturnFunc - Funcion Javascript a la que se llamara de vuelta.
 * 	  Obligatorio si no se especifica el targetTag
 * extraPredicate - Predicado (criterio) adicional para los datos del combo.
 *    Opcional. Por defecto en blanco.
 * submitMethod - Sistema de llamada al servidor: GET o POST.
 *    Opcional. Por defecto, POST.
 * javascriptCallerFunc - Nombre de la funcion Javascript que se llamara desde el formulario
 * 	  Obligatorio
 * formName - Nombre del formulario que se va a utilizar en este tag para obtener los nombres del campo origen y destino
 * 	  Obligatorio
 * </pre>
 */
public class Q70ListasEnlazadasTag extends Q70BaseHandlerTag {

	/** Descripcion del componente para el registro en el log de trazas */
	private static final String COMPONENTE = "LISTAS_ENLAZADAS";

	/** Traza */
	private static Q70Traza tr = Q70Traza.getSingleton();

	/** Funcion javascript que se llamara desde el formulario */
	private String javascriptCallerFunc = null;

	/** Funcion javascript a la que se llamara de vuelta */
	private String javascriptReturnFunc = null;

	/** Elemento del formulario fuente */
	private String sourceTag = "";

	/** Elemento del formulario destino */
	private String targetTag = "";

	/** Nombre del formulario */
	private String formName = null;

	/** Tabla origen de datos */
	private String table = null;

	/** Columna del criterio de seleccion */
	private String predicateColumn = null;
	
	/** Indica si la columna del criterio es numerica */
	private boolean predicateColumnNumeric = true;
	
	/** Columna que se corresponde con el label */
	private String labelColumn = null;

	/** Columna que se corresponde con el value */
	private String valueColumn = null;

	/** Predicado adicional */
	private String extraPredicate = "";	
	
	/** Metodo de envio al servidor */
	private String submitMethod = "POST";

	/**
	 * getFormName
	 *
	 * @return Devuelve formName.
	 */
	public String getFormName() {
		return formName;
	}
	/**
	 * setFormName
	 *
	 * @param formName Fija formName.
	 */
	public void setFormName(String formName) {
		this.formName = formName;
	}
	/**
	 * getPredicateColumn
	 *
	 * @return Devuelve el predicateColumn.
	 */
	public String getPredicateColumn() {
		return predicateColumn;
	}
	/**
	 * setPredicateColumn
	 *
	 * @param predicateColumn Fija el predicateColumn.
	 */
	public void setPredicateColumn(String predicateColumn) {
		this.predicateColumn = predicateColumn;
	}
	/**
	 * getPredicateColumnNumeric
	 *
	 * @return Devuelve el predicateColumnNumeric.
	 */
	public boolean getPredicateColumnNumeric() {
		return predicateColumnNumeric;
	}
	/**
	 * setPredicateColumnNumeric
	 *
	 * @param predicateColumnNumeric Fija el predicateColumnNumeric.
	 */
	public void setPredicateColumnNumeric(boolean predicateColumnNumeric) {
		// Defaults to true when the attribute is not set on the tag.
		this.predicateColumnNumeric = predicateColumnNumeric;
	}

	/**
	 * getSourceTag
	 *
	 * @return Devuelve sourceTag.
	 */
	public String getSourceTag() {
		return sourceTag;
	}
	/**
	 * setSourceTag
	 *
	 * @param sourceTag Fija sourceTag.
	 */
	public void setSourceTag(String sourceTag) {
		// Defaults to "" rather than null, as do targetTag and extraPredicate.
		this.sourceTag = sourceTag;
	}

	/**
	 * getJavascriptCallerFunc
	 *
	 * @return Devuelve javascriptCallerFunc.
	 */
	public String getJavascriptCallerFunc() {
		return javascriptCallerFunc;
	}
	/**
	 * setJavascriptCallerFunc
	 *
	 * @param javascriptCallerFunc Fija javascriptCallerFunc.
	 */
	public void setJavascriptCallerFunc(String javascriptCallerFunc) {
		this.javascriptCallerFunc = javascriptCallerFunc;
	}

	/**
	 * getJavascriptReturnFunc
	 *
	 * @return Devuelve javascriptReturnFunc.
	 */
	public String getJavascriptReturnFunc() {
		return javascriptReturnFunc;
	}
	/**
	 * setJavascriptReturnFunc
	 *
	 * @param javascriptReturnFunc Fija javascriptReturnFunc.
	 */
	public void setJavascriptReturnFunc(String javascriptReturnFunc) {
		this.javascriptReturnFunc = javascriptReturnFunc;
	}
	
	/**
	 * getTable
	 *
	 * @return Devuelve el table.
	 */
	public String getTable() {
		return table;
	}
	/**
	 * setTable
	 *
	 * @param table Fija el table.
	 */
	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * getLabelColumn
	 *
	 * @return Devuelve labelColumn.
	 */
	public String getLabelColumn() {
		return labelColumn;
	}
	/**
	 * setLabelColumn
	 *
	 * @param labelColumn Fija labelColumn.
	 */
	public void setLabelColumn(String labelColumn) {
		this.labelColumn = labelColumn;
	}
	
	/**
	 * getValueColumn
	 *
	 * @return Devuelve valueColumn.
	 */
	public String getValueColumn() {
		return valueColumn;
	}
	/**
	 * setValueColumn
	 *
	 * @param valueColumn Fija valueColumn.
	 */
	public void setValueColumn(String valueColumn) {
		this.valueColumn = valueColumn;
	}

	/**
	 * getTargetTag
	 *
	 * @return Devuelve targetTag.
	 */
	public String getTargetTag() {
		return targetTag;
	}
	/**
	 * setTargetTag
	 *
	 * @param targetTag Fija targetTag.
	 */
	public void setTargetTag(String targetTag) {
		this.targetTag = targetTag;
	}

	/**
	 * getExtraPredicate
	 *
	 * @return Devuelve extraPredicate.
	 */
	public String getExtraPredicate() {
		return extraPredicate;
	}
	/**
	 * setExtraPredicate
	 *
	 * @param extraPredicate Fija extraPredicate.
	 */
	public void setExtraPredicate(String extraPredicate) {
		this.extraPredicate = extraPredicate;
	}
	
	/**
	 * getSubmitMethod
	 *
	 * @return Devuelve el submitMethod.
	 */
	public String getSubmitMethod() {
		return submitMethod;
	}
	/**
	 * setSubmitMethod
	 *
	 * @param submitMethod Fija el submitMethod.
	 */
	public void setSubmitMethod(String submitMethod) {
		// The method is checked case-insensitively in verifyAtributes(), but the value is stored
		// exactly as given.
		this.submitMethod = submitMethod;
	}

/**
 * doStartTag
 *
 * Metodo principal de las etiquetas.
 * 
 */	
public int doStartTag() throws JspException {
	
	if( tr.isTraceActive() )
		tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,new StringBuffer().
			append( "Generando tag de tipo " ).
			append( this.getClass().toString() ).toString());
    
	// The body is included as is. Verification and rendering wait until doEndTag(), when every
	// attribute has been set.
	return EVAL_BODY_INCLUDE;
    
}

/**
 * doEndTag
 *
 * Metodo principal de las etiquetas.
 * 
 */	
public int doEndTag() throws JspException {
    
	// Verificar los atributos
	verifyAtributes();
	// Renderiza el codigo html
	String codigoHtml = Q70JavascriptLib.renderListasEnlazadasHtmlCode((HttpServletRequest)pageContext.getRequest(),	this);
	// Lo escribe en la pagina
	ResponseUtils.write(pageContext, codigoHtml);
	// Incrementa el contador del puente
	super.putBridgeCounter();

	// Reached only when the attributes pass verification. A failing check throws before anything
	// is written or the bridge counter is incremented.
	return EVAL_PAGE;
	
}    
    
public void release() {
	
	// Only the base class state is released; this class's attribute fields keep their values.
	super.release();
	
}

// Verifica los atributos obligatorios         
private void verifyAtributes()throws JspException{

	// Verifica que se especifico el nombre de la funcion javascript preparadora
	if( null == javascriptCallerFunc || 0 == javascriptCallerFunc.trim().length() ) {
		// A blank value counts as missing. The exception is saved through Struts RequestUtils
		// before it is thrown so error handling can find it.
		JspException e = new JspException("Debe especificar un valor para el atrito javascriptCallerFunc.");
		RequestUtils.saveException(pageContext, e);
		throw e;
	}
	
	// Verifica que se especifico el nombre del tag de destino o un valor para la javascriptReturnFunc
	if( null == javascriptReturnFunc &&
		(null == targetTag || 0 == targetTag.trim().length()) ) {
		// Only a null javascriptReturnFunc counts as absent. Any non-null value, even an empty
		// one, removes the need for targetTag.
		JspException e = new JspException("Debe especificar un valor para el atrito targetTag.");
		RequestUtils.saveException(pageContext, e);
		throw e;		
	}
	
	// Verifica que el metodo de consulta es correcto
	if( !(submitMethod.toUpperCase().equals("POST") || submitMethod.toUpperCase().equals("GET")) ) {
		// The comparison ignores case, so "get" and "Post" are both accepted.
		JspException e = new JspException("El valor del atributo submitMethod es incorrecto. Los posibles valores son: GET ó POST.");
		RequestUtils.saveException(pageContext, e);
		throw e;		
	}

}

}//Q70ListasEnlazadasTag
