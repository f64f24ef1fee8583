<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Q70</title></head>
<body><h1>Aplicaci&oacute;n de ejemplo del framework Q70</h1></body>
</html>
