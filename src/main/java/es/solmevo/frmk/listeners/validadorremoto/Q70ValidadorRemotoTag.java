package es.solmevo.frmk.listeners.validadorremoto;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.iu.taglib.base.Q70JavascriptLib;
import es.solmevo.frmk.presentacion.iu.taglib.html.Q70BaseHandlerTag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
* Tag que a partir de la existencia de un campo de texto en un formulario,
* genera Javascript con el código necesario para ir a un listener a validar
* el valor de dicho campo.
*
*/
public class Q70ValidadorRemotoTag extends Q70BaseHandlerTag
{	

    private static final String COMPONENTE="VALIDADOR_REMOTO";
    /**
     * The trace is fetched once when the class loads and is shared by every instance of the tag.
     */
    private static Q70Traza tr=Q70Traza.getSingleton();
    private String javascriptValidateFunc=null;
    private String javascriptReturnFunc=null;
    private String formName=null;
    /**
     * sourceTag and targetTag default to empty, not null. verifyAtributes treats a blank targetTag
     * as missing.
     */
    private String sourceTag="";
    private String targetTag="";
    private String table=null;
    private String predicateColumn=null;
    /**
     * This defaults to true unless the page sets it.
     */
    private boolean predicateColumnNumeric=true;
    private String subjectColumn=null;
    private String extraPredicate="";
    /**
     * The value must be GET or POST in any letter case, as checked in verifyAtributes.
     */
    private String submitMethod="POST";
    
    /**
     * Getter del operador formName.
     * @return Devuelve el formName.
     */
    public String getFormName()
    {
        return formName;
    }
    /**
     * Setter del operador formName
     * @param formName El formName a fijar.
     */
    public void setFormName(String formName)
    {
        this.formName = formName;
    }
    /**
     * @return Returns the javascriptValidateFunc.
     */
    public String getJavascriptValidateFunc() {
        return javascriptValidateFunc;
    }
    /**
     * @param javascriptValidateFunc The javascriptValidateFunc to set.
     */
    public void setJavascriptValidateFunc(String javascriptValidateFunc) {
        this.javascriptValidateFunc = javascriptValidateFunc;
    }
    /**
     * @return Returns the javascriptReturnFunc.
     */
    public String getJavascriptReturnFunc() {
        return javascriptReturnFunc;
    }
    /**
     * @param javascriptReturnFunc The javascriptReturnFunc to set.
     */
    public void setJavascriptReturnFunc(String javascriptReturnFunc) {
        this.javascriptReturnFunc = javascriptReturnFunc;
    }
    /**
     * Getter del operador predicateColumn.
     * @return Devuelve el predicateColumn.
     */
    public String getPredicateColumn()
    {
        return predicateColumn;
    }
    /**
     * Setter del operador predicateColumn
     * @param predicateColumn El predicateColumn a fijar.
     */
    public void setPredicateColumn(String predicateColumn)
    {
        this.predicateColumn = predicateColumn;
    }
    /**
     * Getter del atributo predicateColumnNumeric.
     * @return Devuelve el predicateColumnNumeric.
     */
    public boolean getPredicateColumnNumeric()
    {
        return predicateColumnNumeric;
    }
    /**
     * Setter del atributo predicateColumnNumeric
     * @param predicateColumnNumeric El predicateColumnNumeric a fijar.
     */
    public void setPredicateColumnNumeric(boolean predicateColumnNumeric)
    {
        this.predicateColumnNumeric = predicateColumnNumeric;
    }
    /**
     * Getter del atributo sourceTag.
     * @return Devuelve el sourceTag.
     */
    public String getSourceTag()
    {
        return sourceTag;
    }
    /**
     * Setter del atributo sourceTag
     * @param sourceTag El sourceTag a fijar.
     */
    public void setSourceTag(String sourceTag)
    {
        this.sourceTag = sourceTag;
    }
    /**
     * Getter del operador table.
     * @return Devuelve el table.
     */
    public String getTable()
    {
        return table;
    }
    /**
     * Setter del operador table
     * @param table El table a fijar.
     */
    public void setTable(String table)
    {
        this.table = table;
    }
    /**
     * Getter del operador subjectColumn.
     * @return Devuelve el subjectColumn.
     */
    public String getSubjectColumn()
    {
        return subjectColumn;
    }
    /**
     * Setter del operador subjectColumn
     * @param subjectColumn El subjectColumn a fijar.
     */
    public void setSubjectColumn(String subjectColumn)
    {
        this.subjectColumn = subjectColumn;
    }
    /**
     * Getter del atributo targetTag.
     * @return Devuelve el targetTag.
     */
    public String getTargetTag()
    {
        return targetTag;
    }
    /**
     * Setter del atributo targetTag
     * @param targetTag El targetTag a fijar.
     */
    public void setTargetTag(String targetTag)
    {
        this.targetTag = targetTag;
    }
    /**
     * Getter del atributo extraPredicate.
     * @return Devuelve el extraPredicate.
     */
    public String getExtraPredicate()
    {
        return extraPredicate;
    }
    /**
     * Setter del atributo extraPredicate
     * @param extraPredicate El extraPredicate a fijar.
     */
    public void setExtraPredicate(String extraPredicate)
    {
        this.extraPredicate = extraPredicate;
    }
    /**
     * @return the submitMethod
     */
    public String getSubmitMethod()
    {
        return submitMethod;
    }
    /**
     * @param submitMethod the submitMethod to set
     */
    public void setSubmitMethod(String submitMethod) {
        this.submitMethod = submitMethod;
    }
    /**
     * Llamada al comienzo de la etiqueta.
     */
    public int doStartTag() throws JspException 
    {	        
        if (tr.isTraceActive())
        {
            StringBuffer traza = new StringBuffer("Generando tag de tipo ");
            traza.append(this.getClass().toString());
            tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,traza.toString());	        
        }
        // The body of the tag is written to the page unchanged.
        return EVAL_BODY_INCLUDE;
    }
    public int doEndTag()
            throws JspException
    {
        // Attributes are checked only here, after all setters and the body, and before any script
        // is written.
        verifyAtributes();
        // The script is built from this tag's attributes and the current request.
        String htmlCode = Q70JavascriptLib.renderValidadorRemotoHtmlCode((HttpServletRequest)this.pageContext.getRequest(),this);
        ResponseUtils.write(pageContext, htmlCode);
        // This is reached only after the script is written. It is skipped when validation throws.
        super.putBridgeCounter();
        return EVAL_PAGE;
    }
    
    /**
     * Libera el tag para reutilizarlo delegando en la clase base.
     *
     */
    public void release()
    {
        // The fields of this class are not reset here. Only the base class state is released.
        super.release();
    }
    /**
     * Verifica los atributos que no son obligatorios pero que dependen unos de otros.
     * @throws JspException Si hay algún fallo en los valores de los atributos.
     */
    private void verifyAtributes()
            throws JspException
    {
        // targetTag may be blank only when javascriptReturnFunc is set. An empty return function
        // string still counts as set.
        if (null==javascriptReturnFunc && (null==targetTag || 0==targetTag.trim().length())){
            JspException jspEx = new JspException ("Debe especificar un valor para el atrito targetTag.");
            // The exception is saved in request scope under the Struts exception key before it is
            // thrown, as at 574.
            RequestUtils.saveException(this.pageContext, jspEx);
            throw jspEx;    
        }
        // The comparison ignores case, so "get" is accepted. A null submitMethod throws
        // NullPointerException instead of JspException.
        if (!submitMethod.toUpperCase().equals("POST") && !submitMethod.toUpperCase().equals("GET")){
            JspException jspEx = new JspException ("El valor del atributo submitMethod es incorrecto. Los posibles valores son: GET ó POST.");
            RequestUtils.saveException(this.pageContext, jspEx);
            throw jspEx;
        }
    }
}
