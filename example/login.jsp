<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.celepar.pr.gov.br/sentinela" prefix="sentinela" %>
<!DOCTYPE html>
<%-- Página de login (paginaLogin): o filtro a mostra também para a troca de senha, a senha
	esquecida, a seleção de perfil e a sessão expirada. --%>
<html>
<head><title>Exemplo Sentinela - login</title></head>
<body>
<h1>Exemplo Sentinela</h1>
<sentinela:login action="login.jsp" titulo="Acesso ao Sistema de Teste"/>
<p><a href="publica.jsp">Página pública</a> | <a href="excecao.jsp">Página sem controle</a></p>
</body>
</html>
