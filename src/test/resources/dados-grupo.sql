-- Hierarquia de manutenção para os testes de grupo: 1 mantém 4 (administrador, no máximo 1
-- usuário), 4 mantém 5, 5 mantém 6 e o inativo 7. Carlos é o único usuário do grupo 4.
SET search_path TO sentinela, public;
INSERT INTO grupo (codgrupo, nomegrupo, descrgrupo, codgrupomanutencao, infoprivilegiadas, grupomodelo, grupoadm, ativo, maxusuarios) VALUES
	(4, 'Suporte', 'Suporte', 1, true, false, true, true, 1),
	(5, 'Atendimento', 'Atendimento', 4, false, false, false, true, null),
	(6, 'Plantao', 'Plantão', 5, false, false, false, true, null),
	(7, 'Antigo', 'Inativo', 5, false, false, false, false, null);
INSERT INTO usuario (codusuario, nomeusuario, loginusuario, emailusuario, cpfusuario, datacadastrousuario, indicativousuarioativo, indicativobloqueio,
		senhausuario, tentativassenhaerrada, datatrocasenha) VALUES
	(4, 'Carlos', 'carlos', 'carlos@localhost', '86288366757', now(), true, false, 'x', 0, now());
INSERT INTO usuariogrupo (codusuario, codgrupo) VALUES (4, 4);
INSERT INTO gruposistema (codsistema, codgrupo, indicativobloqueiogruposistema) VALUES (2, 4, false), (2, 5, false);
