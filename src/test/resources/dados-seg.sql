-- Dados dos testes da camada de segurança (PSQLSegurancaDAO), carregados depois de dados-teste.sql.
SET search_path TO sentinela, public;

-- ana só está no grupo 3 (vinculado apenas ao Sentinela); pedro é inativo e está no grupo 2
INSERT INTO usuario (codusuario, nomeusuario, loginusuario, emailusuario, telefone, identidadeusuario, orgaoexpedidor, cpfusuario,
		datacadastrousuario, indicativousuarioativo, indicativobloqueio, senhausuario, tentativassenhaerrada, datatrocasenha) VALUES
	(4, 'Ana Auditora', 'ana', 'ana@localhost', '4133334444', '4000000', 'SSP', '86288366757', now(), true, false, 'x', 0, now()),
	(5, 'Pedro Inativo', 'pedro', 'pedro@localhost', '4133335555', '5000000', 'SSP', '71428793860', now(), false, false, 'x', 0, now());
INSERT INTO usuariogrupo (codusuario, codgrupo) VALUES (4, 3), (5, 2);
-- jose está bloqueado no sistema 2
UPDATE usuariosistema SET indicativobloqueiousuariosistema = true WHERE codsistema = 2 AND codusuario = 3;

-- restrições de horário: 1 vigente com duas faixas; 2 inativa; 3 vencida; 4 do grupo 2, vence hoje (vale);
-- 5 da função 4; 6 do grupo 1 no sistema 1 (não vale no 2)
INSERT INTO restricaohorario (codrestricao, codsistema, datainicio, datafim, ativo, tipo) VALUES
	(1, 2, now() - interval '1 day', null, true, 1),
	(2, 2, now() - interval '1 day', null, false, 1),
	(3, 2, now() - interval '10 days', now() - interval '2 days', true, 1),
	(4, 2, now() - interval '1 day', date_trunc('day', now()), true, 2),
	(5, 2, now() - interval '1 day', null, true, 3),
	(6, 1, now() - interval '1 day', null, true, 2);
INSERT INTO restricaosistema (codrestricao, horainicio, horafim, diasemana_nor, diasemana_sab, diasemana_dom, diasemana_fer) VALUES
	(1, 480, 720, true, false, false, false), (1, 780, 1080, true, false, false, false),
	(2, 0, 1440, true, true, true, false), (3, 0, 1440, true, true, true, false);
INSERT INTO restricaogrupo (codrestricao, codgrupo, horainicio, horafim, diasemana_nor, diasemana_sab, diasemana_dom, diasemana_fer) VALUES
	(4, 2, 420, 1140, true, true, false, false), (6, 1, 0, 60, true, true, true, false);
INSERT INTO restricaofuncao (codrestricao, codfuncao, horainicio, horafim, diasemana_nor, diasemana_sab, diasemana_dom, diasemana_fer) VALUES
	(5, 4, 600, 660, true, false, false, false);

-- restrições de IP: 1 do sistema, ativa; 2 do sistema, inativa; 3 do grupo 2, ativa
INSERT INTO restricaoip (codrestricaoip, mascarasubrede, ativa) VALUES (1, '10.0.0.0/8', true), (2, '192.168.0.0/16', false), (3, '172.16.0.0/12', true);
INSERT INTO restricaoipsistema (codrestricaoip, codsistema) VALUES (1, 2), (2, 2);
INSERT INTO restricaoipgrupo (codrestricaoip, codsistema, codgrupo) VALUES (3, 2, 2);
