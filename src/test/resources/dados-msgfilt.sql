-- Dados do MensagemFacade e dos filtros de horário e de função (carregados após dados-exemplo.sql).
SET search_path TO sentinela, public;

-- Mensagens do sistema 2 e do grupo 2, com datas relativas a hoje:
-- 1 e 2 válidas (2 também no grupo 2), 3 inativa, 4 vencida ontem, 5 começa depois de amanhã,
-- 6 só do grupo 2 e válida até hoje.
INSERT INTO mensagem (idmensagem, codusuario, nome, mensagem, datainicio, datafim, codgrupomanutencao, ativo, datacadastro) VALUES
	(1, 1, 'Anteontem', 'Texto 1', date_trunc('day', now()) - interval '2 days', date_trunc('day', now()) + interval '1 day', 1, true, now()),
	(2, 1, 'Ontem', 'Texto 2', date_trunc('day', now()) - interval '1 day', null, 1, true, now()),
	(3, 1, 'Inativa', 'Texto 3', date_trunc('day', now()) - interval '1 day', null, 1, false, now()),
	(4, 1, 'Vencida', 'Texto 4', date_trunc('day', now()) - interval '5 days', date_trunc('day', now()) - interval '1 day', 1, true, now()),
	(5, 1, 'Futura', 'Texto 5', date_trunc('day', now()) + interval '2 days', null, 1, true, now()),
	(6, 1, 'Hoje', 'Texto 6', date_trunc('day', now()), date_trunc('day', now()), 1, true, now());
INSERT INTO mensagemsistema (idmensagem, codsistema) VALUES (1, 2), (2, 2), (3, 2), (4, 2), (5, 2);
INSERT INTO mensagemgrupo (idmensagem, codgrupo) VALUES (2, 2), (6, 2);

-- Segunda variante de /relatorio.jsp, identificada por acao=excluir, com outras operações.
INSERT INTO funcaosistema (codfuncao, codsistema, codfuncaopai, nomefuncao, nomeprograma, descrfuncao, numordemmenu, indicativofuncaopublica,
		indicativobloqueio, funcaogenerica, indicativojuncaomenus, operacoesrelevantes, ativo) VALUES
	(6, 2, 1, 'Exclusão no relatório', 'relatorio.jsp?acao=excluir', 'Relatório com acao=excluir', 4, false, false, false, false, 'IE', true);
INSERT INTO funcaosistemaparametro (codfuncao, codsistema, nomeparametro, valorparametro) VALUES (6, 2, 'acao', 'excluir');
INSERT INTO funcaogruposistema (codsistema, codgrupo, codfuncao, operacoesgrupo) VALUES (2, 1, 6, 'IE');
