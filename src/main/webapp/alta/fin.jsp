<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ page import="es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE" %>
<% Q70ContextoEJIE contexto = (Q70ContextoEJIE) session.getAttribute("contexto"); %>
<html><head><title>Alta: fin</title></head>
<body><h1>Alta terminada</h1><p id="saludo"><%= contexto.get("saludo") %></p></body></html>
