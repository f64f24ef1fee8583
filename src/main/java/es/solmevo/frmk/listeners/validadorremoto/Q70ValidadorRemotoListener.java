/*
 * Servlet that answers a remote lookup from a browser form. It reads the entered code and the
 * lookup settings from request parameters, fetches a description from a code table, and writes
 * back a small script that fills or clears fields in the parent page. service fetches the shared
 * trace and navigation-log singletons on first use, prepares log data and writes entry and exit
 * navigation records around listen. Any Throwable goes to the framework exception manager before
 * the log data is cleared. listen runs process, which checks the request, calls getDescription for
 * the query and composeHtmlResponse for the script, then sendResponse writes it.
 */
package es.solmevo.frmk.listeners.validadorremoto;

import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.logs.navegacion.Q70LogNavegacion;
import es.solmevo.frmk.infraestructura.tablas.Q70GestorTablasCodigos;
import es.solmevo.frmk.infraestructura.tablas.Q70GestorTablasException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.listeners.base.Q70HTTPListener;
import es.solmevo.frmk.listeners.base.Q70ListenerUtils;
import es.solmevo.frmk.listeners.listasenlazadas.Q70ListasEnlazadasListener;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;

/**
* 
* Listener para la validacion remota de parametros.
* 
*/
public class Q70ValidadorRemotoListener extends HttpServlet implements Q70HTTPListener
{

    /**
     * Component key used for every trace line and for preparing and clearing the log data; CANAL
     * is the channel passed when log data is prepared.
     */
    private final static String COMPONENTE="VALIDADOR_REMOTO";
    private final static String CANAL="BROWSER-PC AUXILIAR";
    /**
     * Static and set lazily by the first request, so every instance and request thread shares the
     * same trace and navigation-log objects.
     */
    private static Q70Traza tr=null;
    private static Q70LogNavegacion logNav=null;
    
    /**
     * Public no-argument constructor, as the servlet container needs to create the servlet.
     */
    public Q70ValidadorRemotoListener(){}
    
    public void service(
                HttpServletRequest req,
                HttpServletResponse resp
                )
                throws ServletException, IOException
    {
        try {
            if (null==tr){tr=Q70Traza.getSingleton();}
            if (null==logNav){logNav=Q70LogNavegacion.getSingleton();}
            // Log data is prepared before the entry record so that the navigation log has the
            // request's data; the exit record is written only if listen returns normally.
            Q70ListenerUtils.processPrepareLogData(req,CANAL,COMPONENTE);
            this.writeNavLogBegin();
            listen(req,resp);
            this.writeNavLogEnd();
        }
        catch (ServletException servEx)
        {
            if (tr.isTraceActive()){
                tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"ServletException.");
            }
            // Each catch only traces which kind of failure happened and then hands the Throwable,
            // with the request and response, to the framework exception manager.
            catchGenericThrowables(servEx,req,resp);
        }
        catch (IOException ioEx)
        {
            if (tr.isTraceActive()){
                tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"IOException.");
            }
            catchGenericThrowables(ioEx,req,resp);
        }
        catch (Throwable t)
        {        	
            if (tr.isTraceActive()){
                tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"Throwable recogida por el Q70ListasEnlazadasListener.");
            }
            catchGenericThrowables(t,req,resp);  	
        }
        // Reached after normal completion and after any caught Throwable, so log data is cleared
        // in both cases.
        Q70ListenerUtils.clearLogData(COMPONENTE);
    }
    
    /**
     * Only delegates to process; all lookup and response work happens there.
     */
    public void listen(
                    HttpServletRequest req,
                    HttpServletResponse resp
                    )
                    throws ServletException, IOException,Q70ValidadorRemotoException
    {
        process(req,resp);	
    }
    
    public void catchGenericThrowables(
            Throwable t,
            HttpServletRequest req,
            HttpServletResponse resp
                        )
    {
        Q70GestorDeExcepciones.getSingleton().recogerThrowable(t,req,resp);
    }
    
    public void writeNavLogBegin()
    {
        logNav.log("OK","ENTRADA");
    }
    
    public void writeNavLogEnd()
    {
        logNav.log("OK","SALIDA");
    }
    
    /**
     * Does nothing; the response is written inside process.
     */
    public void dispatch(
                    HttpServletRequest req,
                    HttpServletResponse resp
                    )
                    throws ServletException, IOException
    {}
    
    //-----Main---------
    private void process(
            HttpServletRequest req,
            HttpServletResponse resp
                        )
                        throws Q70ValidadorRemotoException, IOException
    {
        // The parameter dump is built only when tracing is active, so requests pay for the string
        // building only when tracing is on.
        if (tr.isTraceActive()){
            StringBuffer data = new StringBuffer("Q70ValidadorRemotoListener: Procesando peticion con valores: \r\n");
            data.append("-retFunc=").append(req.getParameter("retFunc")).append("\r\n");
            data.append("-targetTag=").append(req.getParameter("targetTag")).append("\r\n");
            data.append("-targetTagValue=").append(req.getParameter("targetTagValue")).append("\r\n");
            data.append("-sourceTag=").append(req.getParameter("sourceTag")).append("\r\n");
            data.append("-sourceTagValue=").append(req.getParameter("sourceTagValue")).append("\r\n");
            data.append("-table=").append(req.getParameter("table")).append("\r\n");
            data.append("-subjectColumn=").append(req.getParameter("subjectColumn")).append("\r\n");
            data.append("-predicateColumn=").append(req.getParameter("predicateColumn")).append("\r\n");
            data.append("-predicateColumnNumeric=").append(req.getParameter("predicateColumnNumeric")).append("\r\n");
            data.append("-extraPredicate=").append(req.getParameter("extraPredicate")).append("\r\n");
            data.append("-locale=").append(req.getLocale().toString());
            tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,data.toString());
        }
        // Solo se aceptan nombres y los predicados extra de las etiquetas de la sesion
        if (!Q70ListenerUtils.isPeticionPermitida(req)){
            // A rejected request never reaches the table lookup; the exception leaves listen and
            // is handled by the catch blocks in service.
            throw new Q70ValidadorRemotoException(this.getClass().toString(),"process","Peticion no permitida",null);
        }
        String codeDescription = getDescription(req.getParameter("targetTagValue")
                                                , req.getParameter("sourceTagValue") 
                                                , req.getParameter("table")
                                                , req.getParameter("subjectColumn")
                                                , req.getParameter("predicateColumn")
                                                , req.getParameter("predicateColumnNumeric")
                                                , req.getParameter("extraPredicate")
                                                , req.getLocale());
        String htmlResponse = composeHtmlResponse(req.getParameter("formName")
                                                , req.getParameter("targetTag")
                                                , req.getParameter("targetTagValue")
                                                , req.getParameter("sourceTag") 
                                                , req.getParameter("sourceTagValue")
                                                , req.getParameter("retFunc")
                                                , codeDescription);
        // composeHtmlResponse either throws or returns a non-null string, so the script is written
        // whenever no exception occurred.
        if (null!=htmlResponse){
            sendResponse(htmlResponse, resp);
        }
    }
    /**
     * Obtiene el valor que se debe mostrar en caso de que se trate de un código.
     */
    private String getDescription(
                            String targetTagValue
                          , String sourceTagValue
                          , String table
                          , String subjectCol
                          , String predicateCol
                          , String predicateColIsNumeric
                          , String extraPredicate
                          , Locale locale)
                            throws Q70ValidadorRemotoException
    {
        // Stays empty when no row matches or when the subject column holds null, and an empty
        // description drives the clearing branch in composeHtmlResponse.
        String description = "";
        try{
            // Columns are requested in predicate-then-subject order; only the subject column's
            // value is read back from the first row.
            Vector columnsToReturn = new Vector(2);
            if (null!=predicateCol && predicateCol.length()>0){
                columnsToReturn.add(predicateCol);
            }
            if (null!=subjectCol && subjectCol.length()>0){
                columnsToReturn.add(subjectCol);
            }
            // A non-blank source value wins over the target value, for example source "28" and
            // target "Madrid" select "28"; a blank source falls back to the target value.
            String codigoSeleccionado = null!=sourceTagValue && 0!=sourceTagValue.trim().length()? sourceTagValue : targetTagValue;
            StringBuffer where = new StringBuffer(64);
            Object[] valores = null;
            // With no code, the WHERE clause stays empty and valores stays null, so the query is
            // filtered only by extraPredicate, if there is one.
            if (null!=codigoSeleccionado && 0 < codigoSeleccionado.trim().length()){
            	where.append(predicateCol);
            	where.append("=?");
            	// A null flag makes this call throw, and a non-numeric code makes the BigDecimal
            	// constructor throw; both are wrapped by the generic catch below.
            	if (predicateColIsNumeric.equals("true")){
                    valores = new Object[] {new java.math.BigDecimal(codigoSeleccionado.trim())};
            	}
            	else{
                    // El codigo va como parametro de la consulta
                    valores = new Object[] {codigoSeleccionado};
            	}
            }
            // The extra predicate is wrapped in parentheses and joined with AND only when a code
            // condition exists; for example "COD=?" plus "ACTIVO='S'" gives "COD=? AND
            // (ACTIVO='S')".
            if (null!=extraPredicate && 0<extraPredicate.trim().length()){
                where.append(where.length() > 0? " AND ": "").append("(").append(extraPredicate).append(")");
            }

            if (tr.isTraceActive()){
                StringBuffer data = new StringBuffer("Q70ValidadorRemotoListener: Llamando al Gestor de Tablas y Codigos con valores: \r\n");
                data.append("-table=").append(table).append("\r\n");
                data.append("-where=").append(where.toString()).append("\r\n");
                data.append("-lenguage=").append(locale.getLanguage()).append("\r\n");
                data.append("-cols=").append(columnsToReturn.toString());
                tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,data.toString());
            }
            Q70GestorTablasCodigos gestorTablasData = Q70GestorTablasCodigos.getSingleton();
            // The locale's language code is passed to the table manager together with the table,
            // the WHERE clause, the columns and the bound values.
            Collection dataCollection = gestorTablasData.selectRecordsFromTable(table, where.toString(), locale.getLanguage(), columnsToReturn, valores);
            // Only the first row is used even if several match.
            if (!dataCollection.isEmpty()){
                Iterator itd = dataCollection.iterator();
                DynaBean aux = (DynaBean)itd.next();
                if (null!=aux.get(subjectCol)){
                    description = aux.get(subjectCol).toString();    	
                }
            }
        }
        catch (Q70GestorTablasException gtEx)
        {
            // Table-manager failures get their own message; any other exception, including parsing
            // or null errors above, is wrapped with a generic message.
            throw new Q70ValidadorRemotoException(this.getClass().toString(),"getDescription","Excepcion generada por el Gestor de Tablas y Codigos",gtEx);
        }
        catch (Exception e)
        {
            throw new Q70ValidadorRemotoException(this.getClass().toString(),"getDescription","Excepcion sin especificar recogida",e);
        }
        if (tr.isTraceActive()){
            tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,new StringBuffer().append("Q70ValidadorRemotoListener: El resultado de la consulta contra el Gestor de Tablas y Codigos es: ").append(description).toString());					
        }
        return description;
    }
    private String composeHtmlResponse(
                                       String formName
                                     , String targetTag
                                     , String targetTagValue
                                     , String sourceTag
                                     , String sourceTagValue
                                     , String retFunc
                                     , String codeDescription)
                                       throws Q70ValidadorRemotoException
    {
        // Stays null only if getReturnTag throws, which is why the trace and the return test for
        // null.
        StringBuffer htmlResponse = null;
        try{
            // Picks which field receives the description; the choice then decides which argument
            // or field gets the description below.
            String returnTag = getReturnTag(sourceTag,targetTag); 
            htmlResponse=new StringBuffer(256);
            htmlResponse.append("<script language='JavaScript'>");
            htmlResponse.append("parent.");
            if (null!=retFunc && 0 < retFunc.length()){
                // A trailing call suffix is dropped before the call is built, for example
                // "fijar()" becomes "fijar".
                if (retFunc.indexOf("()")>0){
                    retFunc = retFunc.substring(0, retFunc.length()-2);
                }
                htmlResponse.append(retFunc);
                htmlResponse.append("('");
                // Each argument is the description when its tag is the return tag, otherwise the
                // submitted value; with sourceTag "cod" and targetTag "desc" the script is
                // parent.fijar('<sourceValue>','<description>').
                htmlResponse.append(Q70ListasEnlazadasListener.escapeJs(returnTag.equals(sourceTag)? codeDescription : sourceTagValue));
                htmlResponse.append("','");
                htmlResponse.append(Q70ListasEnlazadasListener.escapeJs(returnTag.equals(targetTag)? codeDescription : targetTagValue));
                htmlResponse.append("');");
            }
            else if (null!=codeDescription && 0 != codeDescription.trim().length()){
                // With no callback and a description, the description is assigned directly to the
                // return-tag field of the named form in the parent page.
                htmlResponse.append("document.").append(formName).append(".").append(returnTag);
                htmlResponse.append(".value='").append(Q70ListasEnlazadasListener.escapeJs(codeDescription)).append("';");
            }
            else{
                if (null!=targetTag && targetTag.trim().length()>0){
                    htmlResponse.append("document.").append(formName).append(".").append(targetTag).append(".value='';");
                }
                if (null!=sourceTag && sourceTag.trim().length()>0){
                    // The first statement already starts with "parent.", so the prefix is added
                    // here only when a target statement came first, giving
                    // parent.document.f.t.value='';parent.document.f.s.value='';.
                    htmlResponse.append(null!=targetTag && targetTag.trim().length()>0? "parent." : "").append("document.").append(formName).append(".").append(sourceTag).append(".value='';");
                }
            }
            htmlResponse.append("</script>");
        }
        catch (Exception e)
        {
            throw new Q70ValidadorRemotoException(this.getClass().toString(),"getDescription", e.getMessage(),e);
        }
        if (tr.isTraceActive()){
            tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,new StringBuffer().append("Q70ValidadorRemotoListener: El codigo html a devolver es: ").append(null!=htmlResponse? htmlResponse.toString() : "").toString());
        }
        return null!=htmlResponse? htmlResponse.toString() : "";
    }
    private void sendResponse(String html, HttpServletResponse resp)
            throws IOException {
        // println adds a line separator after the script, and flush sends it at once.
        ServletOutputStream out = resp.getOutputStream();
        out.println(html);
        out.flush();
    }
    /**
     * Obtiene el tag al que hay que devolver la descripcion del código.
     * @param sourceTag
     * @param targetTag
     * @return
     */
    private String getReturnTag(String sourceTag, String targetTag)
    {
        // With both tags set, the target wins; the source is used only when the target is empty. A
        // blank source returns targetTag even if it is null or empty.
        if (null!=sourceTag && 0!=sourceTag.trim().length()){
            if (null!=targetTag && targetTag.length()>0){
                return targetTag;
            }
            else {
                return sourceTag;
            }
        }
        else {
            return targetTag;
        }
    }
    
    
}
