<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ page import="es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE" %>
<% Q70ContextoEJIE contexto = (Q70ContextoEJIE) session.getAttribute("contexto"); %>
<html><head><title>Alta: datos</title></head>
<body><h1>Alta: datos</h1>
<html:errors/>
<html:form action="/datos">
	Nombre: <html:text property="nombre"/> Apellido: <html:text property="apellido"/> <html:submit/>
</html:form>
</body></html>
