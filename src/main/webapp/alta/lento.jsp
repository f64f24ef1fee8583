<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ page import="es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE" %>
<% Q70ContextoEJIE contexto = (Q70ContextoEJIE) session.getAttribute("contexto"); %>
<html><head><title>Alta: espera</title></head>
<body><p id="saludo"><%= contexto.get("saludo") %></p></body></html>
