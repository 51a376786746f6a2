<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<%-- Função pública: o Sentinela a libera sem login. --%>
<html>
<head><title>Exemplo Sentinela - Pública</title></head>
<body>
<h1>Página pública</h1>
<p>Aberta a todos, sem login.</p>
<p><a href="login.jsp">Login</a></p>
</body>
</html>
