/*
 * Builds the HTML and inline JavaScript that page tags write out to call shared browser scripts
 * and server-side bridges. Every script include uses the same base path, made of the global
 * properties PREFIJO_URL_ESTATICO and ALIAS_ESTATICO followed by "/scripts". The remote validator
 * and linked list renderers register the tag's extra predicate on the request and include the
 * bridge libraries only when the tag's bridge counter is zero. They then declare a FrmkBridge
 * variable and a JavaScript function that builds a query URL from tag attributes and live form
 * values, and submits or redirects through the bridge. Two private helpers supply the
 * field-reading expression and the URL relative to the context path.
 */
package es.solmevo.frmk.presentacion.iu.taglib.base;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.listeners.base.Q70ListenerUtils;
import es.solmevo.frmk.listeners.listasenlazadas.Q70ListasEnlazadasTag;
import es.solmevo.frmk.listeners.validadorremoto.Q70ValidadorRemotoTag;

import javax.servlet.http.HttpServletRequest;

public class Q70JavascriptLib{


	/**
	 * Returns the include tags for the four scripts that table tags rely on, in a fixed order,
	 * each ending with CRLF.
	 */
	public static String renderTableTagPOSTMethodCode(HttpServletRequest request) {
		StringBuffer htmlCode = new StringBuffer(500);
		
		// The properties are concatenated without a separator, so a prefix "P" and an alias "/est"
		// give "P/est/scripts".
		StringBuffer scriptPath = new StringBuffer().append(Q70GestorArranqueConfiguracion.getGlobalProperty("PREFIJO_URL_ESTATICO")).append(Q70GestorArranqueConfiguracion.getGlobalProperty("ALIAS_ESTATICO"))
		.append("/scripts");		
		htmlCode.append("\r\n").append("<script language=\"JavaScript\" src=\"").append(scriptPath)
		.append("/FrmkBrowserSniffer.js\"></script> \r\n").append("<script language=\"JavaScript\" src=\"").append(scriptPath)
		.append("/FrmkLayer.js\"></script> \r\n").append("<script language=\"JavaScript\" src=\"").append(scriptPath)
		.append("/FrmkForm.js\"></script> \r\n").append("<script language=\"JavaScript\" src=\"").append(scriptPath)
		.append("/FrmkTableTag.js\"></script> \r\n");		
		
		return (htmlCode != null ? htmlCode.toString() : "");		
	}
	
	/**
	 * Returns a script block that defines the tag's validate function; calling that function in
	 * the browser sends form name, source and target field names and values, table, columns and
	 * extra predicate to the validator alias.
	 */
	public static String renderValidadorRemotoHtmlCode(HttpServletRequest request, Q70ValidadorRemotoTag vrt) {
		// The alias is a path that getBridgeBaseUrl places after the request's context path.
		String baseUrl = Q70GestorArranqueConfiguracion.getApplicationProperty("JavascriptLib", null, "ALIAS_VALIDADOR_REMOTO");
		// Done before any markup is built, so the predicate is on the request whatever the rest of
		// the method produces.
		Q70ListenerUtils.permitirPredicado(request, vrt.getExtraPredicate());
		
		StringBuffer scriptPath = new StringBuffer().append(Q70GestorArranqueConfiguracion.getGlobalProperty("PREFIJO_URL_ESTATICO")).append(Q70GestorArranqueConfiguracion.getGlobalProperty("ALIAS_ESTATICO"))
		.append("/scripts");
		
		String bridgeName = vrt.getBridgeName();
		
		StringBuffer htmlCode = new StringBuffer(1000);
		// A counter of zero marks the first bridge on the page, so the four libraries are written
		// only once; later tags rely on those earlier includes.
		if(0 == vrt.getBridgeCounter()) {			
			htmlCode.append("<script language=\"JavaScript\" src=\"").append(scriptPath).append("/FrmkBrowserSniffer.js\"></script> \r\n")
			.append("<script language=\"JavaScript\" src=\"").append(scriptPath).append("/FrmkIframe.js\"></script> \r\n")
			.append("<script language=\"JavaScript\" src=\"").append(scriptPath).append("/FrmkForm.js\"></script> \r\n")
			.append("<script language=\"JavaScript\" src=\"").append(scriptPath).append("/FrmkBridge.js\"></script> \r\n");
		}
		
		// script BEGIN
		htmlCode.append("<script language=\"JavaScript\"> \r\n");
		// object Definition
		htmlCode.append("var ").append(bridgeName).append(" = new FrmkBridge(\"").append(bridgeName).append("\"); \r\n");
		// FuncJavascript definition BEGIN
		htmlCode.append("function ").append(vrt.getJavascriptValidateFunc()).append("(){ \r\n");
		// Everything from here to the closing quote is one JavaScript string literal assigned to
		// u; fixed tag values are written into it as plain text.
		htmlCode.append(" var u=\"").append(getBridgeBaseUrl(request, baseUrl)).append("?formName=")
						.append(vrt.getFormName().length() > 0 ? vrt.getFormName() : "" ).append("&sourceTag=")
						.append(vrt.getSourceTag().length() > 0 ? vrt.getSourceTag() : "").append("&sourceTagValue=");

		// To insert a live value, the literal is closed, joined to the field expression and
		// reopened, e.g.
		// "...&sourceTagValue="+encodeURIComponent(document.f.c.value)+"&targetTag=...".
		if (null != vrt.getSourceTag() && 0 < vrt.getSourceTag().length() ) {
			htmlCode.append("\"+").append(getHtmlFieldValue("", vrt.getFormName(), vrt.getSourceTag())).append("+\"");
		} 

		htmlCode.append("&targetTag=")
						.append(vrt.getTargetTag().length() > 0 ? vrt.getTargetTag() : "").append("&targetTagValue=");				

		if (null != vrt.getTargetTag() && 0 < vrt.getTargetTag().length() ) {
			htmlCode.append("\"+").append(getHtmlFieldValue("", vrt.getFormName(), vrt.getTargetTag())).append("+\"");
		} 
		
		// The extra predicate text is passed to encodeURIComponent in the browser; the trailing
		// quote and parenthesis end the statement, and the appended bridge name starts the next
		// one, which becomes bridge.doSubmit(u) or bridge.doRedirect(u).
		htmlCode.append("&retFunc=")
						.append(null != vrt.getJavascriptReturnFunc() ? vrt.getJavascriptReturnFunc() : "")
						.append("&table=")
						.append(null != vrt.getTable() ? vrt.getTable() : "")
						.append("&subjectColumn=")
						.append(vrt.getSubjectColumn().length() > 0 ? vrt.getSubjectColumn() : "")
						.append("&predicateColumn=")
						.append(vrt.getPredicateColumn().length() > 0 ? vrt.getPredicateColumn() : "")
						.append("&predicateColumnNumeric=")
						.append(vrt.getPredicateColumnNumeric())
						.append("&extraPredicate=\"+encodeURIComponent(\"")
						.append(vrt.getExtraPredicate().length() > 0 ? vrt.getExtraPredicate() : "")
						
						.append("\"); \r\n ").append(bridgeName);
	   
		// The check ignores case, so "post" or "Post" selects doSubmit; any other value, including
		// "GET", selects doRedirect.
		if (vrt.getSubmitMethod().toUpperCase().equals("POST")) {
			htmlCode.append(".doSubmit(u);  \r\n");
		} else {
			htmlCode.append(".doRedirect(u);  \r\n");			
		}	   
		htmlCode.append("} \r\n");
		
		htmlCode.append("</script> \r\n");
		
		return (htmlCode != null ? htmlCode.toString() : "");
	}
	
	
	/**
	 * Same flow as the validator renderer, but it also includes FrmkScripts.js, reads the source
	 * value from the selected option, sends no target value and sends label and value columns
	 * instead of a subject column.
	 */
	public static String renderListasEnlazadasHtmlCode(HttpServletRequest request, Q70ListasEnlazadasTag listasTag) {
		String baseUrl = Q70GestorArranqueConfiguracion.getApplicationProperty("JavascriptLib", null, "ALIAS_LISTAS_ENLAZADAS");
		Q70ListenerUtils.permitirPredicado(request, listasTag.getExtraPredicate());
		StringBuffer scriptPath = new StringBuffer().append(Q70GestorArranqueConfiguracion.getGlobalProperty("PREFIJO_URL_ESTATICO")).append(Q70GestorArranqueConfiguracion.getGlobalProperty("ALIAS_ESTATICO"))
		.append("/scripts");		
		StringBuffer htmlCode = new StringBuffer(1000);
		String bridgeName = listasTag.getBridgeName();
		
		if(0 == listasTag.getBridgeCounter()) {
			htmlCode.append("<script language=\"JavaScript\" src=\"").append(scriptPath).append("/FrmkBrowserSniffer.js\"></script> \r\n")
			.append("<script language=\"JavaScript\" src=\"").append(scriptPath).append("/FrmkIframe.js\"></script> \r\n")
			.append("<script language=\"JavaScript\" src=\"").append(scriptPath).append("/FrmkForm.js\"></script> \r\n")
			.append("<script language=\"JavaScript\" src=\"").append(scriptPath).append("/FrmkBridge.js\"></script> \r\n")
			.append("<script language=\"JavaScript\" src=\"").append(scriptPath).append("/FrmkScripts.js\"></script> \r\n");			
		}
		
		// script BEGIN
		htmlCode.append("<script language=\"JavaScript\"> \r\n");
		  // object Definition
		htmlCode.append("var ").append(bridgeName).append(" = new FrmkBridge(\"").append(bridgeName).append("\"); \r\n");
		  // FuncJavascript definition BEGIN
		htmlCode.append("function ").append(listasTag.getJavascriptCallerFunc()).append("(){ \r\n");
		htmlCode.append(" var u=\"").append(getBridgeBaseUrl(request, baseUrl)).append("?formName=")
						.append(listasTag.getFormName().length() > 0 ? listasTag.getFormName() : "" ).append("&sourceTag=")
						.append(listasTag.getSourceTag().length() > 0 ? listasTag.getSourceTag() : "").append("&sourceTagValue=");

		if (null != listasTag.getSourceTag() && 0 < listasTag.getSourceTag().length() ) {
		  	// "LIST" makes the helper read the value of the selected option rather than the
		  	// field's value.
		  	htmlCode.append("\"+").append(getHtmlFieldValue("LIST", listasTag.getFormName(), listasTag.getSourceTag())).append("+\""); 
		}

		// Only the target field name is sent; the list request carries no targetTagValue
		// parameter.
		htmlCode.append("&targetTag=")
						.append(listasTag.getTargetTag().length() > 0 ? listasTag.getTargetTag() : "");
		
		htmlCode.append("&retFunc=")
						.append(null != listasTag.getJavascriptReturnFunc() ? listasTag.getJavascriptReturnFunc() : "")
						.append("&table=")
						.append(null != listasTag.getTable() ? listasTag.getTable() : "")
						.append("&labelColumn=")
						.append(listasTag.getLabelColumn().length() > 0 ? listasTag.getLabelColumn() : "")
						.append("&valueColumn=")
						.append(listasTag.getValueColumn().length() > 0 ? listasTag.getValueColumn() : "")
						.append("&predicateColumn=")
						.append(null != listasTag.getPredicateColumn() ? listasTag.getPredicateColumn() : "")
						.append("&predicateColumnNumeric=")
						.append(listasTag.getPredicateColumnNumeric())
						.append("&extraPredicate=\"+encodeURIComponent(\"")
						.append(listasTag.getExtraPredicate().length() > 0 ? listasTag.getExtraPredicate() : "")
						
						.append("\"); \r\n ").append(bridgeName);
	   
		if (listasTag.getSubmitMethod().toUpperCase().equals("POST")) {
			htmlCode.append(".doSubmit(u);  \r\n");
		} else {
			htmlCode.append(".doRedirect(u);  \r\n");
		}	   
		htmlCode.append("} \r\n");
		
		htmlCode.append("</script> \r\n");
		return (htmlCode != null ? htmlCode.toString() : "");
		
	}
	
	/**
	 * Returns a JavaScript expression wrapped in encodeURIComponent, or an empty string when
	 * formId or fieldName is null or empty. For example, tagType "LIST", form "f" and field "c"
	 * give encodeURIComponent(document.f.c.options[document.f.c.selectedIndex].value), while any
	 * other tagType gives encodeURIComponent(document.f.c.value). tagType must not be null,
	 * because equals is called on it.
	 */
	private static String getHtmlFieldValue(String tagType, String formId, String fieldName) {
		StringBuffer htmlfieldValue = null;
		if (null != formId && 0 < formId.length() && null != fieldName && 0 < fieldName.length()) {
			// The capacity is only a starting size; the longer LIST expression still fits because
			// StringBuffer grows as needed.
			htmlfieldValue = new StringBuffer(formId.length() + fieldName.length() + 20);
			if (tagType.equals("LIST")) {
				htmlfieldValue
				.append("document.").append(formId).append(".").append(fieldName).append(".options[")
				.append("document.").append(formId).append(".").append(fieldName).append(".selectedIndex].value");
			} else {
				htmlfieldValue.append("document."+formId+"."+fieldName+".value");
			}
			
		}		
		// El valor del campo va codificado en la consulta: & # % + no la parten ni cambian
		return (null != htmlfieldValue ? "encodeURIComponent(" + htmlfieldValue + ")" : "");
	}

	/**
	 * Joins the context path and the alias, e.g. "/app" and "/validador" give "/app/validador", so
	 * the bridge URL starts from the application root.
	 */
	private static String getBridgeBaseUrl(HttpServletRequest request, String baseUrl) {
		StringBuffer url = new StringBuffer(256);
		url.append(request.getContextPath()).append(baseUrl);
		return url.toString();
	}

}
