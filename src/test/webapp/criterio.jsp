<%-- Pruebas: lista enlazada con predicado extra y funcion de retorno --%>
<%@ taglib uri="http://es.solmevo.frmk/q70" prefix="q70" %>
<q70:listasEnlazadas formName="listasForm" javascriptCallerFunc="cambiarPais" javascriptReturnFunc="mostrar()" sourceTag="pais"
	table="Provincias" labelColumn="descripcion" valueColumn="codigo" predicateColumn="pais" predicateColumnNumeric="false" extraPredicate="CODIGO<'30'"/>
