<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<html><head><title>Alta: fuera de orden</title></head>
<body><h1>Paso fuera de orden</h1><html:errors/><p><a href="inicio.do">Volver a empezar</a></p></body></html>
