<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.celepar.pr.gov.br/sentinela" prefix="sentinela" %>
<!DOCTYPE html>
<html>
<head><title>Exemplo Sentinela - Horário comercial</title></head>
<body>
<h1>Horário comercial</h1>
<p>Só nos dias úteis, das 8h às 18h.</p>
<p>Caminho: <sentinela:pathLastFunction/></p>
<p><a href="home.jsp">Início</a></p>
</body>
</html>
