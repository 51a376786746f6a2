<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.celepar.pr.gov.br/sentinela" prefix="sentinela" %>
<!DOCTYPE html>
<html>
<head><title>Exemplo Sentinela - Página protegida</title></head>
<body>
<h1>Página protegida</h1>
<p>Só para os grupos com direito à função Protegida.</p>
<p>Caminho: <sentinela:pathLastFunction/></p>
<p><a href="home.jsp">Início</a></p>
</body>
</html>
