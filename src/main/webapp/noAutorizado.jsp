<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<html><head><title>No autorizado</title></head>
<body><h1>No tiene autorizaci&oacute;n para esta operaci&oacute;n</h1><html:errors/></body></html>
