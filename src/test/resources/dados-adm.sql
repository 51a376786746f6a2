-- Dados dos testes da API do hospedeiro (SentinelaAdministracao, ConsultaUsuarioServlet), após dados-exemplo.sql.
-- Direitos aos métodos: os de tipo G pelo grupo 1 no sistema 2. O de tipo S, sistemaGetUsuario (20),
-- e o seu direito pelo sistema 2 já vêm de example/dados-exemplo.sql.
SET search_path TO sentinela, public;

INSERT INTO metodo (codmetodo, nomemetodo, descmetodo, tipometodo) VALUES
	(1, 'incluirUsuario', 'Inclui usuário', 'G'),
	(2, 'alterarUsuario', 'Altera usuário', 'G'),
	(3, 'alterarSenha', 'Altera a senha do usuário', 'G'),
	(4, 'incluirGrupoVinculado', 'Inclui grupo vinculado ao sistema', 'G'),
	(5, 'alterar', 'Altera grupo', 'G'),
	(6, 'excluir', 'Exclui grupo', 'G'),
	(7, 'vincularUsuarioGrupo', 'Vincula usuário a grupo', 'G'),
	(8, 'vincularFuncaoAGrupo', 'Vincula função a grupo', 'G'),
	(9, 'desvincularFuncaoDeGrupo', 'Desvincula função de grupo', 'G'),
	(10, 'incluirRestricao', 'Inclui restrição de horário', 'G'),
	(11, 'alterarRestricao', 'Altera restrição de horário', 'G'),
	(12, 'incluirMensagem', 'Inclui mensagem', 'G'),
	(13, 'excluirMensagem', 'Exclui mensagem', 'G'),
	(14, 'listarLogAcesso', 'Log de acesso', 'G'),
	(15, 'listarLogGrupoFuncao', 'Log de grupo e função', 'G'),
	(16, 'listarLogGrupoSistema', 'Log de grupo e sistema', 'G'),
	(17, 'listarLogUsuarioGrupo', 'Log de usuário e grupo', 'G'),
	(18, 'recuperarLogUsuario', 'Log de usuário', 'G'),
	(19, 'listarAlteracoesControleAuditoria', 'Controle de auditoria', 'G');

INSERT INTO metodogruposistema (codsistema, codgrupo, codmetodo) SELECT 2, 1, codmetodo FROM metodo WHERE tipometodo = 'G';

-- um acesso de admin à função 2 e a ativação da auditoria do sistema 2 por admin
INSERT INTO logauditoria (codsistema, codusuario, datahora, completado, funcaochamada) VALUES (2, 1, now(), true, '/protegida.jsp');
INSERT INTO auditoriacontrole (codsistema, codusuario, datahoraoperacao, ativacao) VALUES (2, 1, now(), true);
