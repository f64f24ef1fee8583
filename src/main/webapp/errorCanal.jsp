<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<html>
<head><title>Error en la petici&oacute;n</title></head>
<body><h1>Error en la petici&oacute;n</h1><html:errors/></body>
</html>
