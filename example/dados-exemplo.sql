-- Dados do exemplo (example/) e dos testes: apaga tudo e carrega um conjunto pequeno e coerente.
-- Sistema 1 (SEN) é o próprio Sentinela; o sistema 2 (TST) é o hospedeiro, a aplicação de exemplo
-- em http://localhost:8080/exemplo.
-- Senhas gravadas como md5(login + senha): admin/admin123, maria/segredo1, jose/segredo1 (chave
-- bloqueada), paulo/segredo1 (senha vencida).
SET search_path TO sentinela, public;

DO $$ DECLARE t record; BEGIN
	FOR t IN SELECT tablename FROM pg_tables WHERE schemaname = 'sentinela' LOOP
		EXECUTE 'TRUNCATE TABLE sentinela.' || quote_ident(t.tablename) || ' RESTART IDENTITY';
	END LOOP;
END $$;

INSERT INTO sistema (codsistema, siglasistema, nomesistema, descrsistema, indicativoacessopublico, indicativoauditoria, ativo, responsavel, textoresponsavel) VALUES
	(1, 'SEN', 'Sentinela', 'Controle de acesso', false, false, true, 1, 'Administrador'),
	(2, 'TST', 'Sistema de Teste', 'Sistema hospedeiro dos testes', false, true, true, 1, 'Administrador');
SELECT setval('sistema_codsistema_seq', 10);

INSERT INTO enderecoservidor (codsistema, urlservidor) VALUES (2, 'http://localhost:8080/exemplo');

INSERT INTO sentinelaparametros (codsistema, senhapadrao, ambiente, maximosenhaserradas, tempoexpiracaosenha, tempobloqueioinatividade,
		telefonecentralatendimento, indicativosenhaaleatoria, mailserver, mailorigem, mailassunto, gruporaiz) VALUES
	(1, 'senha', 'T', 3, 90, 0, '0800 000 0000', true, 'localhost', 'sentinela@localhost', 'Sentinela', 1),
	(2, 'senha', 'T', 3, 90, 0, '0800 000 0000', true, 'localhost', 'sentinela@localhost', 'Sentinela', 1);

INSERT INTO usuario (codusuario, nomeusuario, loginusuario, emailusuario, telefone, identidadeusuario, orgaoexpedidor, cpfusuario,
		datacadastrousuario, indicativousuarioativo, indicativobloqueio, senhausuario, tentativassenhaerrada, datatrocasenha) VALUES
	(1, 'Administrador', 'admin', 'admin@localhost', '4133330000', '1000000', 'SSP', '11144477735', now(), true, false, '172eee54aa664e9dd0536b063796e54e', 0, now()),
	(2, 'Maria da Silva', 'maria', 'maria@localhost', '4133331111', '2000000', 'SSP', '52998224725', now(), true, false, '50053164f3f44ec406bb1d326054ffb6', 0, now()),
	(3, 'José Bloqueado', 'jose', 'jose@localhost', '4133332222', '3000000', 'SSP', '39053344705', now(), true, true, '2672a2ab17e8d91368adec487fae2104', 0, now());
SELECT setval('usuario_codusuario_seq', 10);

-- grupo 1 administra todos; grupo 2 é o dos usuários do sistema de teste; grupo 3 só existe no Sentinela
INSERT INTO grupo (codgrupo, nomegrupo, descrgrupo, codgrupomanutencao, infoprivilegiadas, grupomodelo, grupoadm, ativo, maxusuarios) VALUES
	(1, 'Administradores', 'Administradores do Sentinela', 1, true, false, true, true, null),
	(2, 'Usuarios', 'Usuários do sistema de teste', 1, false, false, false, true, 5),
	(3, 'Auditores', 'Auditores do Sentinela', 1, false, false, false, true, null);
SELECT setval('grupo_codgrupo_seq', 10);

INSERT INTO usuariogrupo (codusuario, codgrupo) VALUES (1, 1), (2, 2), (3, 2), (2, 3);
INSERT INTO gruposistema (codsistema, codgrupo, indicativobloqueiogruposistema) VALUES (1, 1, false), (1, 3, false), (2, 1, false), (2, 2, false);
INSERT INTO usuariosistema (codsistema, codusuario, indicativobloqueiousuariosistema) VALUES (2, 1, false), (2, 2, false), (2, 3, false);

INSERT INTO funcaosistema (codfuncao, codsistema, codfuncaopai, nomefuncao, nomeprograma, descrfuncao, numordemmenu, indicativofuncaopublica,
		indicativobloqueio, funcaogenerica, indicativojuncaomenus, operacoesrelevantes, ativo) VALUES
	(1, 2, null, 'Cadastros', null, 'Menu de cadastros', 1, false, false, false, false, null, true),
	(2, 2, 1, 'Protegida', 'protegida.jsp', 'Página protegida', 1, false, false, false, false, 'IC', true),
	(3, 2, null, 'Pública', 'publica.jsp', 'Página pública', 2, true, false, false, false, null, true),
	(4, 2, 1, 'Relatório', 'relatorio.jsp?acao=listar', 'Relatório com parâmetro', 2, false, false, false, false, 'C', true),
	(5, 2, 1, 'Bloqueada', 'bloqueada.jsp', 'Função bloqueada', 3, false, true, false, false, null, true);
SELECT setval('funcaosistema_codfuncao_seq', 10);

INSERT INTO funcaosistemaparametro (codfuncao, codsistema, nomeparametro, valorparametro) VALUES (4, 2, 'acao', 'listar');
INSERT INTO funcaogruposistema (codsistema, codgrupo, codfuncao, operacoesgrupo) VALUES
	(2, 1, 1, 'IC'), (2, 1, 2, 'IC'), (2, 1, 4, 'C'), (2, 1, 5, 'C'),
	(2, 2, 1, 'C'), (2, 2, 2, 'C');

INSERT INTO excecao (codsistema, nomeexcecao, descexcecao) VALUES (2, '/excecao.jsp', 'Página sem controle');
INSERT INTO operacaosistema (codsistema, tipooperacao, nomeoperacao) VALUES (2, 'I', 'Incluir'), (2, 'C', 'Consultar');
INSERT INTO icone (codicone, figura) VALUES (1, 'icone1.png');
INSERT INTO iconefuncao (codfuncao, codsistema, codicone, ordem) VALUES (2, 2, 1, 1);

-- Acréscimos do exemplo (códigos 20 e acima, livres nos dados-*.sql dos testes).

-- Textos dos e-mails: %1 = nova senha (recuperação); %1 = nome, %2 = login, %3 = senha (cadastro).
UPDATE sentinelaparametros SET mensagemtrocasenha = 'Sua nova senha do Sentinela: %1',
	mensagemcadastrousuario = 'Olá %1, seu login no Sentinela é %2 e sua senha é %3.';

-- paulo, do grupo 2, com a senha vencida há 10 dias (vigência de 90 dias): troca a senha no login.
INSERT INTO usuario (codusuario, nomeusuario, loginusuario, emailusuario, telefone, identidadeusuario, orgaoexpedidor, cpfusuario,
		datacadastrousuario, indicativousuarioativo, indicativobloqueio, senhausuario, tentativassenhaerrada, datatrocasenha) VALUES
	(20, 'Paulo Vencido', 'paulo', 'paulo@localhost', '4133332020', '2020000', 'SSP', '98765432100', now(), true, false, '632572f9f5bbf64021dd0e41dcaa1e29', 0, now() - interval '100 days');
INSERT INTO usuariogrupo (codusuario, codgrupo) VALUES (20, 2);
INSERT INTO usuariosistema (codsistema, codusuario, indicativobloqueiousuariosistema) VALUES (2, 20, false);

-- Função com horário: horario.jsp só nos dias úteis, das 8h às 18h (minutos do dia).
INSERT INTO funcaosistema (codfuncao, codsistema, codfuncaopai, nomefuncao, nomeprograma, descrfuncao, numordemmenu, indicativofuncaopublica,
		indicativobloqueio, funcaogenerica, indicativojuncaomenus, operacoesrelevantes, ativo) VALUES
	(20, 2, 1, 'Horário comercial', 'horario.jsp', 'Página com restrição de horário', 5, false, false, false, false, null, true);
INSERT INTO funcaogruposistema (codsistema, codgrupo, codfuncao, operacoesgrupo) VALUES (2, 1, 20, 'C');
INSERT INTO restricaohorario (codrestricao, codsistema, datainicio, datafim, ativo, tipo) VALUES (20, 2, '2020-01-01', null, true, 3);
INSERT INTO restricaofuncao (codrestricao, codfuncao, horainicio, horafim, diasemana_nor, diasemana_sab, diasemana_dom, diasemana_fer) VALUES
	(20, 20, 480, 1080, true, false, false, false);

-- ConsultaUsuarioServlet (/consultaUsuario, sem controle de acesso): o sistema 2 pode chamar
-- SentinelaAdministracao.sistemaGetUsuario, o método que o servlet usa.
INSERT INTO excecao (codsistema, nomeexcecao, descexcecao) VALUES (2, '/consultaUsuario', 'Consulta de usuário por CPF');
-- Scripts do menu, pedidos pela página inicial: sem controle, como qualquer arquivo estático.
INSERT INTO excecao (codsistema, nomeexcecao, descexcecao) VALUES (2, '/js/coolmenus4.js', 'Script do menu'), (2, '/js/config_menu.js', 'Configuração do menu');
INSERT INTO metodo (codmetodo, nomemetodo, descmetodo, tipometodo) VALUES (20, 'sistemaGetUsuario', 'Consulta de usuário por CPF, grupo e sistema', 'S');
INSERT INTO metodosistema (codsistema, codmetodo) VALUES (2, 20);

-- Mensagem da página inicial, para todos os usuários do sistema 2.
INSERT INTO mensagem (idmensagem, codusuario, nome, mensagem, datainicio, datafim, codgrupomanutencao, ativo, datacadastro) VALUES
	(20, 1, 'Boas-vindas', 'Bem-vindo ao exemplo do Sentinela.', '2020-01-01', null, 1, true, '2020-01-01');
INSERT INTO mensagemsistema (idmensagem, codsistema) VALUES (20, 2);
