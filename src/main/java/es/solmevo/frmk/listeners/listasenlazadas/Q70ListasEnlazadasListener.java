package es.solmevo.frmk.listeners.listasenlazadas;

import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.logs.navegacion.Q70LogNavegacion;
import es.solmevo.frmk.infraestructura.tablas.Q70GestorTablasCodigos;
import es.solmevo.frmk.infraestructura.tablas.Q70GestorTablasException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.listeners.base.Q70HTTPListener;
import es.solmevo.frmk.listeners.base.Q70ListenerUtils;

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
 * <p><b>Descripcion:</b></p>
 * Servlet que recibe las llamadas de las listas enlazadas. En los parametros se incluyen,
 * entre otros, el valor del campo origen. Se lanza contra el Gestor de
 * Tablas y Codigos la consulta necesaria y se trata la respuesta rellenando un string
 * con el formato que espera la librería de javascript de listas enlazadas con los datos
 * a insertar en la lista.
 */
public class Q70ListasEnlazadasListener extends HttpServlet implements Q70HTTPListener {
 
	/** Descripcion del componente para el registro en el log de trazas */
	private static final String COMPONENTE = "LISTAS_ENLAZADAS";

	/** Nombre del canal para los logs */
	private static final String CANAL = "BROWSER-PC AUXILIAR";

	/** Traza */
	private static Q70Traza tr=null;
	
	/** Logs de navegación */	
	private static  Q70LogNavegacion logNav = null; 
	
/**
 * service
 * 
 * Metodo principal: service() de los servlets.
 */	
public void service(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {

	// Every failure from logging, parameter checks, the query or the response is handed to the
	// general exception manager rather than thrown out of service().
	try {
		// Toma de instancia de los singletons
		if(null == tr) {
			// The singletons are fetched on the first request and then kept in static fields that
			// all later requests share.
			tr=Q70Traza.getSingleton();
		}
		
		if(null == logNav) {
			logNav = Q70LogNavegacion.getSingleton();
		}
		
		if( tr.isTraceActive() )
			tr.trace( COMPONENTE, Q70TraceLevel.DEBUG, "Entrando al servlet Q70ListasEnlazadasListener...");

		// *********************************************
		// Bloque logs
		// *********************************************
		Q70ListenerUtils.processPrepareLogData(request, CANAL, COMPONENTE);
		// The ENTRADA entry is written only after the request log data is prepared. SALIDA is
		// written only when listen() returns normally, so a failed request leaves no SALIDA entry.
		writeNavLogBegin();
		
		//------------------------------------------
		// Llama al processing del listener
		//------------------------------------------
		listen(request, response);

		// *********************************************
		// Bloque logs
		// *********************************************
		
		writeNavLogEnd();

	}
	catch (ServletException se) {
		// Only ServletException and IOException get their own trace text. All three branches pass
		// the throwable to the same handler. A Q70ListasEnlazadasException from process() ends up
		// in the Throwable branch.
		if( tr.isTraceActive() )
			tr.trace( COMPONENTE, Q70TraceLevel.ERROR, "ServletException.");
		catchGenericThrowables(se, request, response);
	}
	catch (IOException ioe) {
		if( tr.isTraceActive() )
			tr.trace( COMPONENTE, Q70TraceLevel.ERROR, "IOException.");
		catchGenericThrowables(ioe, request, response);
	}
	catch (Throwable t) {
		if( tr.isTraceActive() )
			tr.trace( COMPONENTE, Q70TraceLevel.ERROR, "Throwable recogida por el Q70ListasEnlazadasListener.");
		catchGenericThrowables(t, request, response);
	}
	
	// Libera los datos de Request y Logs que estaban en el Thread
	Q70ListenerUtils.clearLogData(COMPONENTE);
	
} // service()

/**
 * listen
 * 
 * <b>Recibe y atiende las llamadas que se reciben del listener.</b>
 */	
public void listen(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException, Q70ListasEnlazadasException {
	
	// Realiza el proceso de los parametros
	process(request, response);
	
} 

// -----------------------------------------------------
// -------------Metodos de la interface-----------------
// -----------------------------------------------------
 
public void dispatch(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {

	} 

/**
 * The exception manager receives the request and response so it can build the reply for the failed
 * call itself.
 */
public void catchGenericThrowables(Throwable t, 
		                           HttpServletRequest request, 
								   HttpServletResponse response) {
	// Llama al gestor general de excepciones
	Q70GestorDeExcepciones.getSingleton().recogerThrowable(t, 
			                                               request, 
														   response);
}

public void writeNavLogBegin() {
	logNav.log("OK","ENTRADA");
} 

public void writeNavLogEnd() {
	logNav.log("OK","SALIDA");
}

// -----------------------------------------------------
// ------------------Metodos privados-------------------
// -----------------------------------------------------
// Procesa los datos recibidos como parametros en la peticion
private void process( HttpServletRequest request,
		              HttpServletResponse response ) 
throws Q70ListasEnlazadasException, IOException {
	
	String strHTMLRenderResponse = null;
	String strData = null;
	
	// Registra los datos recibidos como parametros
	if( tr.isTraceActive() ) {
		// Missing parameters are logged as the text "null". This only affects the trace, since
		// values are read again from the request below.
		StringBuffer sb = new StringBuffer( "Q70ListasEnlazadasListener: Procesando peticion con valores: \r\n" );
		sb.append( "-retFunc=" ).append( request.getParameter( "retFunc" ) ).append( "\r\n" );
		sb.append( "-targetTag=" ).append( request.getParameter( "targetTag" ) ).append( "\r\n" );
		sb.append( "-targetTagValue=" ).append( request.getParameter( "targetTagValue" ) ).append( "\r\n" );
		sb.append( "-sourceTag=" ).append( request.getParameter( "sourceTag" ) ).append( "\r\n" );
		sb.append( "-sourceTagValue=" ).append( request.getParameter( "sourceTagValue" ) ).append( "\r\n" );
		sb.append( "-formName=" ).append( request.getParameter( "formName" ) ).append( "\r\n" );
		sb.append( "-table=" ).append( request.getParameter( "table" ) ).append( "\r\n" );
		sb.append( "-labelColumn=" ).append( request.getParameter( "labelColumn" ) ).append( "\r\n" );
		sb.append( "-valueColumn=" ).append( request.getParameter( "valueColumn" ) ).append( "\r\n" );
		sb.append( "-predicateColumn=" ).append( request.getParameter( "predicateColumn" ) ).append( "\r\n" );
		sb.append( "-predicateColumnNumeric=" ).append( request.getParameter( "predicateColumnNumeric" ) ).append( "\r\n" );
		sb.append( "-extraPredicate=" ).append( request.getParameter( "extraPredicate" ) ).append( "\r\n" );
		// The servlet API never returns a null locale here; it falls back to the server default.
		sb.append( "-locale=" ).append( request.getLocale().toString() );
		tr.trace( COMPONENTE, Q70TraceLevel.DEBUG, sb.toString() );
	}
	
	// Solo se aceptan nombres y los predicados extra de las etiquetas de la sesion
	if( !Q70ListenerUtils.isPeticionPermitida( request ) )
		throw new Q70ListasEnlazadasException( getClass().toString(), "process", "Peticion no permitida", null );

	// Consulta en la tabla los valores para rellenar el combo
	strData = getData(request.getParameter("targetTagValue") ,
			          request.getParameter("sourceTagValue") ,
					  request.getParameter("table") ,
					  request.getParameter("labelColumn") ,
					  request.getParameter("valueColumn") ,
					  request.getParameter("predicateColumn") ,
					  request.getParameter("predicateColumnNumeric") ,
					  request.getParameter("extraPredicate") ,
					  request.getLocale() );

	// Compone la respuesta html con la respuesta
	strHTMLRenderResponse = composeHtmlResponse(request.getParameter("formName") ,
				                                request.getParameter("targetTag") ,
								                request.getParameter("targetTagValue") ,
								                request.getParameter("sourceTag") ,
								                request.getParameter("sourceTagValue") ,
								                request.getParameter("retFunc") ,
								                strData);
		        
	// Envia la respuesta HTML completa al cliente
	if( null != strHTMLRenderResponse ) {
		// composeHtmlResponse() never returns null, so a response body is always written once the
		// request is accepted.
		sendResponse(strHTMLRenderResponse, response);
	}
	
}

/* Consulta los valores para rellenar la lista */
private String getData( String targetTagValue, 
		                String sourceTagValue,
						String table,
					    String labelColumn,
					    String valueColumn,
					    String predicateColumn,
						String predicateColumnNumeric,
						String extraPredicate,
					    Locale locale )
throws Q70ListasEnlazadasException {
	
	// This stays null when the query returns no rows, and the method then returns "".
	StringBuffer data = null;
	
	// Obtiene los datos para rellenar la lista mediante el Gestor de Tablas y Codigos
	try {
		// The column order is value, label, then the predicate column only when one is given, so
		// at most three columns are requested.
		Vector vectorCols = new Vector( 3 );
		vectorCols.add( valueColumn );
		vectorCols.add( labelColumn );
		if( null != predicateColumn && 0 < predicateColumn.length() ) vectorCols.add( predicateColumn );
		
		// With predicateColumn "PROV", sourceTagValue " 28 " and numeric "true", the clause is
		// "PROV=?" with BigDecimal 28 bound. Adding extraPredicate "ACTIVO=1" gives "PROV=? AND
		// (ACTIVO=1)". With neither filter, the clause is "".
		StringBuffer where = new StringBuffer( 64 );
		// This stays null unless the predicate filter applies. A numeric value is trimmed before
		// parsing, and a non-numeric one throws NumberFormatException, which is wrapped below. A
		// text value is bound untrimmed.
		Object[] valores = null;
		// Prepara la clausula where si se especifico un valor para el filtro
		if( null != sourceTagValue && 0 < sourceTagValue.trim().length() && null != predicateColumn && 0 < predicateColumn.length() ) {
			where.append( predicateColumn );
			where.append( "=?" );
			// El valor va como parametro de la consulta: un numero si la columna del predicado es numerica
			if( predicateColumnNumeric.equals( "true" ) )
				valores = new Object[] { new java.math.BigDecimal( sourceTagValue.trim() ) };
			else
				valores = new Object[] { sourceTagValue };
		}
		// Anade el predicado extra si se especifico
		if( null != extraPredicate && 0 < extraPredicate.trim().length() ) {
			where.append( 0 < where.length() ? " AND " : "" )
				.append( "(" ).append( extraPredicate ).append( ")" );
		}
		
		if( tr.isTraceActive() ) {
			StringBuffer sb = new StringBuffer( "Q70ListasEnlazadasListener: Llamando al Gestor de Tablas y Codigos con valores: \r\n" );
			sb.append( "-table=" ).append( table ).append( "\r\n" );
			sb.append( "-where=" ).append( where.toString() ).append( "\r\n" );
			sb.append( "-lenguage=" ).append( locale.getLanguage() ).append( "\r\n" );
			sb.append( "-cols=" ).append( vectorCols.toString() );
			tr.trace( COMPONENTE, Q70TraceLevel.DEBUG, sb.toString() );
		}
		// Llama al gestor de tablas y codigos para recuperar los datos
		Collection coleccionDatos = Q70GestorTablasCodigos.getSingleton().
			selectRecordsFromTable(table, where.toString(), locale.getLanguage(), vectorCols, valores); 
		
		// The trace gets the row count by copying the collection to an array, which only happens
		// when tracing is active.
		if( tr.isTraceActive() )
			tr.trace( COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer().
				append( "Q70ListasEnlazadasListener: El tamanio de la coleccion devuelta por el Gestor de tablas y Codigos es: " ).
				append( coleccionDatos.toArray().length ).toString() );

		// Si el resultado de la consulta no esta vacio, se itera a traves de él
		if( !coleccionDatos.isEmpty() ) {
			Iterator iter = coleccionDatos.iterator();
			// After the isEmpty() check this is always true, so data is created whenever rows
			// exist.
			if( iter.hasNext() )
				data = new StringBuffer();
			for( ; iter.hasNext(); ) {
				// Each row must be a DynaBean. Any other type throws ClassCastException, which the
				// generic catch wraps.
				DynaBean dynaBean = (DynaBean)iter.next();
				// Solo añade el registro si la columna del predicado es no-nula
				if( null == predicateColumn || 0 == predicateColumn.length() || null != dynaBean.get( predicateColumn ) ) {
					// Rows build "value~label|value~label", for example (1,"Madrid"),(2,"Toledo")
					// gives "1~Madrid|2~Toledo" once the trailing "|" is removed. A null value or
					// label throws NullPointerException, which is wrapped below. Rows with a null
					// predicate column are skipped.
					data.append( dynaBean.get( valueColumn ).toString() ).append( "~" ).
						append( dynaBean.get( labelColumn ).toString() ).append( "|" );
				}
			}
			// Eliminar el ultimo simbolo de "|"
			if( null != data && 0 < data.length() )
				data.deleteCharAt( data.length() - 1 );
		}
	} catch( Q70GestorTablasException ctex ) {
		// The wrapped exception names "getDescription" as its method. Errors that are not
		// Exceptions are not wrapped and reach the Throwable catch in service().
		throw new Q70ListasEnlazadasException( getClass().toString(), "getDescription",
			"Excepcion generada por el Gestor de Tablas y Codigos", ctex );
	} catch( Exception ex ) {
		throw new Q70ListasEnlazadasException( getClass().toString(), "getDescription",
			"Excepcion sin especificar recogida", ex );
	}
	
	if( tr.isTraceActive() ) {
		tr.trace( COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer().
			append( "Q70ListasEnlazadasListener: El resultado de la consulta contra el Gestor de Tablas y Codigos es: " ).
			append( null != data ? data.toString() : "" ).toString() );
	}
	
	// An empty query, or one where every row was skipped, yields "", so the client receives empty
	// data rather than a missing argument.
	return null != data ? data.toString() : "";
}

/**
 * The generated script calls a function on the parent window, so this response is meant to load
 * inside a frame of the page that holds the list.
 */
private String composeHtmlResponse( String formName, 
		                            String targetTag, 
									String targetTagValue, 
		                            String sourceTag, 
									String sourceTagValue, 
		                            String retFunc, 
									String strData )
throws Q70ListasEnlazadasException {
	
	if( tr.isTraceActive() ) {
		StringBuffer sb = new StringBuffer( "Comenzando a componer el codigo html de respuesta del Validador Remoto para los valores: \r\n" );
		sb.append( "-formName=" ).append( formName ).append( "\r\n" );
		sb.append( "-targetTag=" ).append( targetTag ).append( "\r\n" );
		sb.append( "-targetTagValue=" ).append( targetTagValue ).append( "\r\n" );
		sb.append( "-sourceTag=" ).append( sourceTag ).append( "\r\n" );
		sb.append( "-sourceTagValue=" ).append( sourceTagValue ).append( "\r\n" );
		sb.append( "-targetTagValue=" ).append( targetTagValue ).append( "\r\n" );
		sb.append( "-retFunc=" ).append( retFunc ).append( "\r\n" );
		sb.append( "-strData=" ).append( strData );
		tr.trace( COMPONENTE, Q70TraceLevel.DEBUG, sb.toString() );
	}
		
	StringBuffer codigoHtml = null;
	try {
		codigoHtml = new StringBuffer( 256 );
		codigoHtml.append( "<script language='JavaScript'>" );
        // When a return function is given, it receives the source value and the data. Otherwise
        // frmkFillList() receives the target element name and the data.
        if( null != retFunc && 0 < retFunc.length() ) {
        	// Si la funcion pasada como parametro termina en parentesis, se quitan porque se añaden despues
        	if( retFunc.indexOf( "()" ) > 0 && retFunc.endsWith( "()" ) ) retFunc = retFunc.substring( 0, retFunc.length() - 2 );
        	// For example, "miFunc()" becomes "parent.miFunc(\"28\",\"1~Madrid\");". A bare "()"
        	// is left alone because indexOf() must be greater than 0.
        	codigoHtml.append( "parent." ).append( retFunc ).
        		append( "(\"" ).append( escapeJs( sourceTagValue ) ).append( "\",\"" ).append( escapeJs( strData ) ).append( "\");" );
        } else {
        	codigoHtml.append( "parent.frmkFillList(" ).
            	append( "\"" ).append( escapeJs( targetTag ) ).append( "\",").
            	append( "\"" ).append( escapeJs( strData ) ).append( "\");" );
        }
        codigoHtml.append( "</script>" );
	} catch( Exception ex ) {
		// Any failure while composing is wrapped in this component's exception.
		throw new Q70ListasEnlazadasException( getClass().toString(), "composeHtmlResponse",
			"Excepcion recogida", ex );
	}
	if( tr.isTraceActive() ) {
		tr.trace( COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer().
			append( "Q70ListasEnlazadasListener: El codigo html a devolver es: " ).
			append( null != codigoHtml ? codigoHtml.toString() : "" ).toString() );
	}
	// This never returns null; it returns "" only if codigoHtml was never created.
	return null != codigoHtml ? codigoHtml.toString() : "";
}

// Escapa un valor para incluirlo dentro de un literal de cadena javascript
public static String escapeJs( String value ) {
	// Null comes back as null, and StringBuffer.append() then writes the text "null" into the
	// script.
	if( null == value ) return null;
	StringBuffer sb = new StringBuffer( value.length() );
	for( int i = 0; i < value.length(); i++ ) {
		char c = value.charAt( i );
		switch( c ) {
			case '\\': sb.append( "\\\\" ); break;
			case '"': sb.append( "\\\"" ); break;
			case '\'': sb.append( "\\'" ); break;
			case '<': sb.append( "\\u003c" ); break;
			// Raw line breaks are not allowed inside a JavaScript string literal, so they become
			// escape sequences.
			case '\r': sb.append( "\\r" ); break;
			case '\n': sb.append( "\\n" ); break;
			default: sb.append( c );
		}
	}
	return sb.toString();
}

// Envia la respuesta HTML al cliente
private void sendResponse( String codigoHtml, HttpServletResponse response )
	throws IOException {
	
	// Envia la respuesta HTML completa al cliente
	ServletOutputStream os = response.getOutputStream();
	// println() adds a line separator after the script, and flush() commits the response to the
	// client.
	os.println(codigoHtml);
	os.flush();
}

} // Q70ListasEnlazadasListener
