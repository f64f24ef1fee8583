<%@ page contentType="text/html; charset=ISO-8859-1" %>
<%@ taglib uri="http://es.solmevo.frmk/q70" prefix="q70" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<q70:tablasCodigos name="paises" scope="request" type="es.solmevo.frmk.infraestructura.tablas.Q70TablasCodigosBean"
	options="optionsCollection" table="Paises" labelColumn="descripcion" valueColumn="codigo"/>
<html>
<head><title>Listas enlazadas y validaci&oacute;n remota</title></head>
<body>
<html:form action="/listas">
	<p>Pa&iacute;s:
	<html:select property="pais" onchange="cambiarPais()">
		<html:option value="">--</html:option>
		<html:optionsCollection name="paises" property="optionsCollection" label="descripcion" value="codigo"/>
	</html:select>
	Provincia:
	<html:select property="provincia">
		<html:option value="">--</html:option>
	</html:select></p>
	<q70:listasEnlazadas formName="listasForm" javascriptCallerFunc="cambiarPais" sourceTag="pais" targetTag="provincia"
		table="Provincias" labelColumn="descripcion" valueColumn="codigo" predicateColumn="pais" predicateColumnNumeric="false"/>
	<p>C&oacute;digo de provincia: <html:text property="codigoProvincia" onblur="validarProvincia()"/>
	<html:text property="descripcionProvincia" readonly="true"/></p>
	<q70:validadorRemoto formName="listasForm" javascriptValidateFunc="validarProvincia" sourceTag="codigoProvincia"
		targetTag="descripcionProvincia" table="Provincias" subjectColumn="descripcion" predicateColumn="codigo" predicateColumnNumeric="false"/>
</html:form>
</body>
</html>
