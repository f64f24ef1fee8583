<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ page import="es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE" %>
<% Q70ContextoEJIE contexto = (Q70ContextoEJIE) session.getAttribute("contexto"); %>
<html><head><title>Buscar</title></head>
<body><h1>Buscar</h1>
<p id="nombre"><%= contexto.get("nombre") %></p>
<html:form action="/fin">
	Saludo: <html:text property="saludo"/> <html:submit/>
</html:form>
</body></html>
