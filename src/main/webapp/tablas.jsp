<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://es.solmevo.frmk/q70" prefix="q70" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<q70:tablasCodigos name="provincias" scope="request" type="es.solmevo.frmk.infraestructura.tablas.Q70TablasCodigosBean"
	options="optionsCollection" table="Provincias" labelColumn="descripcion" valueColumn="codigo"/>
<html>
<head><title>Tablas de c&oacute;digos</title></head>
<body>
<html:form action="/tablas">
	<html:select property="provincia">
		<html:optionsCollection name="provincias" property="optionsCollection" label="descripcion" value="codigo"/>
	</html:select>
</html:form>
</body>
</html>
