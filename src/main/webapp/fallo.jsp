<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Pagina que falla siempre: el canal pasa el error al gestor de excepciones --%>
<% if (request != null) { throw new IllegalStateException("Fallo de prueba"); } %>
