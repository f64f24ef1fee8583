package es.solmevo.frmk.infraestructura.tablas;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.Globals;
import org.apache.struts.util.RequestUtils;

/**
 * JSP tag that loads rows from a code table through Q70GestorTablasCodigos and puts them into the
 * `options` property of a bean. It then stores that bean under `name` in the chosen scope. The tag
 * body is never evaluated.
 */
public class Q70TablasCodigosTag extends TagSupport 
{

    /**
     * Componente tomado como referencia para definir el fichero de propiedades a utilizar en las trazas.
     */
    protected static final String  COMPONENTE = "CUSTOM_TAG";

    /** 
     * Trazador genérico.
     */
    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * Locale key.
     */
    protected String localeKey = Globals.LOCALE_KEY; //NOPMD, indexado estilo struts

    public String getLocale() {
        return localeKey;
    }

    public void setLocale(String key) {
        localeKey = key;
    }

    /**
     * Scopes of the valid scope types ordered in accordance with the specified search order.
     */
    private static Map scopes = new HashMap();

    /**
     * The name of the bean, of the property and type of it.
     */
    private String name = "es.solmevo.frmk.presentacion.iu.taglib.html.TABLAS_BEAN";
    private String type = null;

    /**
     * The scope to be searched to retrieve the specified bean.
     */
    private String scope = null;

    /**
     * The name of the property that contains the labels and values of the options.
     */
    private String options = null;

    /**
     * The table name that it is needed to access.
     */
    private String table = null;
    
    /**
     * The column name that is needed to get label data.
     */
    private String labelColumn = null;
    /**
     * The column name that is needed to get value data.
     */
    private String valueColumn = null;

    /**
     * The text to replace the label in case of blank or null labelProperty.
     */
    private String extraOptions = null;

    /**
     * The where clause passed to the table manager.
     */
    private String whereClause = null;
    
    /**
     * Set up the scopes in accordance with the specified search order
     */
    static {
        // Keys are lower case, and getScope lowercases its argument, so "Request" or "SESSION" in
        // the JSP also match.
        scopes.put("page", new Integer(PageContext.PAGE_SCOPE));
        scopes.put("request", new Integer(PageContext.REQUEST_SCOPE));
        scopes.put("session", new Integer(PageContext.SESSION_SCOPE));
        scopes.put("application", new Integer(PageContext.APPLICATION_SCOPE));
    }

    public Q70TablasCodigosTag() { // NOPMD, empty constructor
        super();
    }

    /** 
     * Cogemos el nombre del Bean en la jsp.
     */
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    /** 
     * Scope invocado en la jsp.
     */
    public String getScope() {
        return scope;
    }
    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * This field is the name of the property that contains the labels and values of the options.
     */
    public String getOptions() {
        return options;
    }
    public void setOptions(String options) {
        this.options = options;
    }

    /**
     * This field is the text to replace the label in case of blank or null labelProperty.
     */
    public String getExtraOptions() {
        return extraOptions;
    }
    public void setExtraOptions(String extraOptions) {
        this.extraOptions = extraOptions;
    }

    /**
     * This field is the table name that it is needed to access.
     */
    public String getTable() {
        return table;
    }
    public void setTable(String table) {
        this.table = table;
    }

    /**
     * This field is the column name that is needed to get label data.
     */
    public String getLabelColumn() {
        return labelColumn;
    }
    public void setLabelColumn(String labelColumn) {
        this.labelColumn = labelColumn;
    }
    
    /**
     * This field is the column name that is needed to get value data.
     */
    public String getValueColumn() {
        return valueColumn;
    }
    public void setValueColumn(String valueColumn) {
        this.valueColumn = valueColumn;
    }

    /**
     * This field is the where clause passed to the table manager.
     */
    public String getWhereClause() {
        return whereClause;
    }
    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    /**
     * Bean type.
     */
    public String getType() {
        return this.type;
    }
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Saves the bean containing all of the table data to the specified scope under the specified name. 
     */
    public int doStartTag() throws JspException 
    {
        if (tr.isTraceActive()) { tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Entrando en doStartTag de Q70TablasCodigosTag..."); }

        /** Obtengamos los datos de la consulta a la BD o cache. */
        Object data = getData();
        // When the table manager returns null, nothing is stored and any bean already under `name`
        // is left as it was.
        if (null != data) {
            storeData(data);
        }
        return (SKIP_BODY);
    }

    /** Interface for container callbacks to release resources acquired by the fetch. This should free up any resources currently acquired by this tag handler.*/
    public void release() {
        super.release();
    }

    /** Obtenemos los datos de la consulta a la BD o cache. */
    private Object getData() throws JspException 
    {
        if (tr.isTraceActive()) { tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Comenzando a obtener los datos llamando al Gestor de tablas..."); }

        /** Obtenemos el locale. */
        Locale locale = RequestUtils.retrieveUserLocale(pageContext, getLocale());

        /** Obtenemos las columnas de la tabla, como un Vector. */
        Vector cols = new Vector(2);
        // The label column always goes first, even when null. The value column is added only if
        // set, so the manager receives one or two columns.
        cols.add(labelColumn);
        if (null != valueColumn) {
            cols.add(valueColumn);
        }

        if (tr.isTraceActive()) 
        {
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append("Llamando al Gestor de tablas con los parametros:");
            strBuffer.append("-locale:");
            // Only the language part of the locale reaches the manager, so "es_ES" and "es" give
            // the same result.
            strBuffer.append(locale.getLanguage());
            strBuffer.append("-table:");
            strBuffer.append(table);
            strBuffer.append("-whereClause:");
            strBuffer.append(whereClause);
            strBuffer.append("-cols:");
            strBuffer.append(cols);
            tr.trace(COMPONENTE, Q70TraceLevel.INFO, strBuffer.toString());
        }

        /** Obtenemos el resultado de la consulta o cache en una tabla. */
        Collection collection = null;
        try {
            collection = Q70GestorTablasCodigos.getSingleton().selectRecordsFromTable(table,whereClause, locale.getLanguage(), cols);
        } 
        catch (Exception e) {
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "No ha sido posible obtener el resultado del Gestor de Tablas y Codigos.");
            }
            // Any failure in the manager, checked or not, reaches the page as a JspException with
            // the original cause attached.
            throw new JspException("No ha sido posible obtener el resultado del Gestor de Tablas y Codigos.", e);
        }

        /** Representará La tabla de registros obtenido de la tabla especificada en la invocación del tag. */
        Object results = null;

        /** Creamos el bean y lo rellenamos con la tabla */
        if (null != collection) {
            results = createAndFillDataBean(collection);
        }

        /** Retornamos el bean con la tabla de registros obtenidos de la consulta o cache a la BD.  */
        return (results);

    }

    /** Guarda el bean que contiene todos los datos de la tabla en el ámbito especificado bajo el nombre especificado. */
    private void storeData(Object data) throws JspException {
        // Stores in the same scope that createAndFillDataBean searched, so a reused bean is
        // written back where it was found.
        pageContext.setAttribute(name, data, getScope(scope));
    }

    /** Devuelve -  Informacion sobre el ámbito.
        Si no se especificó el ámbito, devolvemos el ámbito de la página.   */
    private int getScope(String scope) throws JspException 
    {
        /** La variable contendrá el tipo de ámbito */
        int scopeInt = PageContext.PAGE_SCOPE;

        /** Obtenemos el ámbito para guardar el bean. */
        if ((null != scope) && (scope.length() > 0)) 
        {
            // A null or empty scope means page scope. Any other name missing from the map raises a
            // JspException with no message.
            Integer scopeValue = (Integer) scopes.get(scope.toLowerCase());
            if (null == scopeValue) {
                throw (new JspException());
            }
            scopeInt = scopeValue.intValue();
        }

        /** Retornamos el ámbito para guardar el bean. */
        return scopeInt;
    }

    /** Recibe el resultado de la consulta a la BD o cache y llena el bean con dichos valores. */
    private Object createAndFillDataBean(Collection collection) throws JspException 
    {
        if (tr.isTraceActive()) { tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Comenzando a crear y llenar un Bean..."); }

        /** El objeto que se devuelve. */
        Object results = null;

        /** Manejadores de errores. */
        Exception exception = null;

        try {
            /** Creamos el bean si no existe todavía, sino lo recuperamos para rellenarlo posteriormente. */
            if (null == pageContext.getAttribute(name, getScope(scope))) {
                results = RequestUtils.applicationInstance(type);
            } 
            else {
                results = pageContext.getAttribute(name, getScope(scope));
            }

            /** Convertimos la tabla Collection en la propiedad options del objeto especificado. */
            if (tr.isTraceActive()) { tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer().append("El tipo del parametro '").append (options).append("' es= ").append(PropertyUtils.getPropertyType(results, options).toString()).toString() ); }
            // The setter is looked up with exactly the type PropertyUtils reports for the
            // property. The collection must be assignable to that type, otherwise invoke fails and
            // the failure is wrapped below.
            Class[] partypes = new Class[1];
            partypes[0] = PropertyUtils.getPropertyType(results, options);
            StringBuffer methodNameBuf = new StringBuffer("set");
            // Builds the setter name by capitalising the first letter, e.g. options
            // "listaOpciones" gives "setListaOpciones". An empty `options` fails here with a
            // string index error.
            methodNameBuf.append( options.substring(0, 1).toUpperCase()).append(options.substring(1));

            Method method = results.getClass().getMethod(methodNameBuf.toString(),partypes);            
            method.invoke(results, new Object[] { collection });

            return (results);

        }
        catch (NoSuchMethodException e) { exception = e; } 
        catch (InvocationTargetException e) { exception = e; }
        catch (IllegalAccessException e) { exception = e; }
        catch (Exception e) { exception = e; }

        /** Comprobampos el posible error. */
        if (tr.isTraceActive()) { tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "No ha sido posible crear y llenar el bean" ); }
        // Reached only after an exception. Every failure while creating or filling the bean
        // becomes a single JspException carrying the cause.
        throw (new JspException("No ha sido posible crear y llenar el bean.", exception));
    }

}
