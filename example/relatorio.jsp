<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.celepar.pr.gov.br/sentinela" prefix="sentinela" %>
<!DOCTYPE html>
<html>
<head><title>Exemplo Sentinela - Relatório</title></head>
<body>
<h1>Relatório</h1>
<p>Função escolhida pelo parâmetro acao=listar.</p>
<p>Caminho: <sentinela:pathLastFunction/></p>
<p><a href="home.jsp">Início</a></p>
</body>
</html>
