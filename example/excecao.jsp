<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<%-- Exceção do sistema: o Sentinela não controla esta página. --%>
<html>
<head><title>Exemplo Sentinela - Exceção</title></head>
<body>
<h1>Página sem controle</h1>
<p>Cadastrada como exceção: o filtro a deixa passar sem nenhuma verificação.</p>
<p><a href="login.jsp">Login</a></p>
</body>
</html>
