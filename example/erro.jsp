<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<%-- Página de erro (paginaErro): acesso recusado pelos filtros, com a mensagem do Sentinela. --%>
<html>
<head><title>Exemplo Sentinela - acesso recusado</title></head>
<body>
<h1>Acesso recusado</h1>
<p id="mensagem">${requestScope.SENTINELA_MENSAGEM}</p>
<p><a href="home.jsp">Início</a> | <a href="?SENTINELA=SENTINELA_REQUEST_LOGOFF">Sair</a></p>
</body>
</html>
