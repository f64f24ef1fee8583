<%@ page contentType="text/html; charset=UTF-8" %>
<%--
  SUSTITUTO de la pagina de inicio de sesion de XLNets (que no se reconstruye):
  pide el nombre de un usuario de n38usuarios.properties, lo deja en la cookie
  N38SESION y vuelve a la direccion de N38API.
--%>
<%
	String usuario = request.getParameter("usuario");
	String vuelta = request.getParameter("N38API");
	if (usuario != null && usuario.matches("[a-zA-Z0-9]+") && vuelta != null && vuelta.startsWith(request.getScheme() + "://" + request.getServerName())) {
		Cookie cookie = new Cookie("N38SESION", usuario);
		cookie.setPath("/");
		response.addCookie(cookie);
		response.sendRedirect(vuelta);
		return;
	}
%>
<html><head><title>Inicio de sesi&oacute;n</title></head>
<body><h1>Inicio de sesi&oacute;n</h1>
<form method="post" action="logon.jsp">
	<input type="hidden" name="N38API" value="<%= vuelta == null ? "" : vuelta.replace("\"", "&quot;") %>"/>
	Usuario: <input type="text" name="usuario"/> <input type="submit" value="Entrar"/>
</form>
</body></html>
