<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.celepar.pr.gov.br/sentinela" prefix="sentinela" %>
<!DOCTYPE html>
<%-- Página pós-login: menu, ícones, dados do usuário, mensagens e troca de senha. --%>
<html>
<head><title>Exemplo Sentinela - início</title></head>
<body>
<h1>Exemplo Sentinela</h1>
<p>Usuário: <b id="usuario"><sentinela:informacao/></b> | Último acesso: <sentinela:lastLogin/>
	| <a href="?SENTINELA=SENTINELA_REQUEST_LOGOFF">Sair</a></p>
<p>Última função: <sentinela:pathLastFunction/></p>
<sentinela:barraIcones/>
<sentinela:menu path="js/"/>
<h2>Páginas</h2>
<ul>
	<li><a href="protegida.jsp">Protegida</a> (grupos 1 e 2)</li>
	<li><a href="relatorio.jsp?acao=listar">Relatório</a> (função escolhida por acao=listar; só o grupo 1)</li>
	<li><a href="horario.jsp">Horário comercial</a> (dias úteis, das 8h às 18h; só o grupo 1)</li>
	<li><a href="bloqueada.jsp">Bloqueada</a> (função bloqueada)</li>
	<li><a href="publica.jsp">Pública</a> (sem login)</li>
	<li><a href="excecao.jsp">Exceção</a> (sem controle do Sentinela)</li>
</ul>
<h2>Mensagens</h2>
<sentinela:mensagem/>
<h2>Troca de senha</h2>
<sentinela:changePassword action="home.jsp" labelSenhaAtual="Senha atual:" labelSenhaNova1="Nova senha:" labelSenhaNova2="Repita a nova senha:"/>
</body>
</html>
