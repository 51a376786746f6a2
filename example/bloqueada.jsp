<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.celepar.pr.gov.br/sentinela" prefix="sentinela" %>
<!DOCTYPE html>
<html>
<head><title>Exemplo Sentinela - Função bloqueada</title></head>
<body>
<h1>Função bloqueada</h1>
<p>O Sentinela nunca deixa chegar aqui.</p>
<p>Caminho: <sentinela:pathLastFunction/></p>
<p><a href="home.jsp">Início</a></p>
</body>
</html>
