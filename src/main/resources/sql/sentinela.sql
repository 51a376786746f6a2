CREATE SCHEMA sentinela;
SET search_path TO sentinela, public;

-- Schema of Sentinela: every table, column, sequence and key that the project's SQL uses
-- (dao/**, log/dao/postgre/PSQLLogDao, autenticacao/jaas/module/JDBCLoginModule).
-- The database must be LATIN1 / LATIN9 / WIN1250 (to_ascii) and have search_path
-- sentinela, public (some statements name tables and one sequence unqualified).
-- No foreign keys: the DAOs check existence themselves and delete in their own order.

-- Systems, their addresses, exceptions and operations

CREATE TABLE sistema (
	codsistema bigserial PRIMARY KEY,
	siglasistema varchar,
	nomesistema varchar,
	descrsistema varchar,
	indicativoacessopublico boolean,
	-- inserts (PSQLSistemaDAO.incluir, transfer script) leave these out; lists filter on them
	indicativoauditoria boolean DEFAULT FALSE,
	indicativotimoneiro boolean DEFAULT FALSE,
	ativo boolean DEFAULT TRUE,
	responsavel bigint,
	textoresponsavel varchar,
	-- read by name only (PSQLSistemaDAO.obterPorNomeExato, select *), never written
	tipoauditoria boolean
);

CREATE TABLE enderecoservidor (
	codservidor serial PRIMARY KEY,
	codsistema bigint,
	urlservidor varchar
);

CREATE TABLE excecao (
	codexcecao bigserial PRIMARY KEY,
	codsistema bigint,
	nomeexcecao varchar,
	descexcecao varchar
);

CREATE TABLE operacaosistema (
	codsistema bigint,
	tipooperacao varchar(1),
	nomeoperacao varchar,
	PRIMARY KEY (codsistema, tipooperacao)
);

CREATE TABLE auditoriacontrole (
	codauditoria bigserial PRIMARY KEY,
	codsistema bigint,
	codusuario bigint,
	datahoraoperacao timestamp,
	ativacao boolean
);

CREATE TABLE sentinelaparametros (
	codsistema bigint,
	senhapadrao varchar,
	ambiente varchar,
	maximosenhaserradas integer,
	tempoexpiracaosenha integer,
	tempobloqueioinatividade integer,
	telefonecentralatendimento varchar,
	indicativosenhaaleatoria boolean,
	mensagemcadastrousuario text,
	mensagemtrocasenha text,
	mailserver varchar,
	mailorigem varchar,
	mailassunto varchar,
	urlselosentinela varchar,
	mensagemselosentinela text,
	gruporaiz bigint
);

-- Functions

-- codfuncao comes from nextval('sentinela.funcaosistema_codfuncao_seq')
CREATE TABLE funcaosistema (
	codfuncao bigserial PRIMARY KEY,
	codsistema bigint,
	codfuncaopai bigint,
	nomefuncao varchar,
	nomeprograma varchar,
	descrfuncao varchar,
	numordemmenu integer,
	indicativofuncaopublica boolean,
	indicativobloqueio boolean,
	funcaogenerica boolean,
	indicativojuncaomenus boolean,
	operacoesrelevantes varchar,
	-- the transfer script leaves these out; reads filter on ativo
	logativo boolean DEFAULT FALSE,
	ativo boolean DEFAULT TRUE
);

CREATE TABLE funcaosistemaauxiliar (
	codfuncaoauxiliar bigserial PRIMARY KEY,
	codfuncao bigint,
	codsistema bigint,
	nomefuncao varchar,
	descfuncao varchar
);

CREATE TABLE funcaosistemaparametro (
	codfuncao bigint,
	codsistema bigint,
	nomeparametro varchar,
	valorparametro varchar,
	PRIMARY KEY (codsistema, codfuncao, nomeparametro)
);

CREATE TABLE icone (
	codicone integer PRIMARY KEY,
	figura varchar
);

CREATE TABLE iconefuncao (
	codfuncao bigint,
	codsistema bigint,
	codicone integer,
	ordem integer,
	PRIMARY KEY (codsistema, codfuncao, codicone)
);

-- Users and groups

CREATE TABLE usuario (
	codusuario bigserial PRIMARY KEY,
	nomeusuario varchar,
	loginusuario varchar,
	emailusuario varchar,
	telefone varchar,
	identidadeusuario varchar,
	orgaoexpedidor varchar,
	cpfusuario varchar,
	datacadastrousuario timestamp,
	indicativousuarioativo boolean,
	indicativobloqueio boolean,
	senhausuario varchar,
	-- JDBCLoginModule counts failed logins with tentativassenhaerrada + 1
	tentativassenhaerrada integer DEFAULT 0,
	datatrocasenha timestamp,
	datahorasenhaerrada timestamp
);

CREATE TABLE grupo (
	codgrupo bigserial PRIMARY KEY,
	nomegrupo varchar,
	descrgrupo varchar,
	codgrupomanutencao bigint,
	infoprivilegiadas boolean,
	grupomodelo boolean,
	grupoadm boolean,
	ativo boolean,
	maxusuarios integer
);

CREATE TABLE usuariogrupo (
	codusuario bigint,
	codgrupo bigint,
	PRIMARY KEY (codusuario, codgrupo)
);

CREATE TABLE gruposistema (
	codsistema bigint,
	codgrupo bigint,
	indicativobloqueiogruposistema boolean,
	PRIMARY KEY (codsistema, codgrupo)
);

CREATE TABLE usuariosistema (
	codsistema bigint,
	codusuario bigint,
	indicativobloqueiousuariosistema boolean,
	datahoraultacesso timestamp,
	PRIMARY KEY (codsistema, codusuario)
);

CREATE TABLE funcaogruposistema (
	codsistema bigint,
	codgrupo bigint,
	codfuncao bigint,
	operacoesgrupo varchar,
	PRIMARY KEY (codsistema, codgrupo, codfuncao)
);

-- Methods of the administration API

CREATE TABLE metodo (
	codmetodo bigint PRIMARY KEY,
	nomemetodo varchar,
	descmetodo varchar,
	tipometodo varchar(1)
);

CREATE TABLE metodosistema (
	codsistema bigint,
	codmetodo bigint,
	PRIMARY KEY (codsistema, codmetodo)
);

CREATE TABLE metodogruposistema (
	codsistema bigint,
	codgrupo bigint,
	codmetodo bigint,
	PRIMARY KEY (codsistema, codgrupo, codmetodo)
);

-- Messages (idmensagem = max + 1, set by the DAO)

CREATE TABLE mensagem (
	idmensagem bigint PRIMARY KEY,
	codusuario bigint,
	nome varchar,
	mensagem text,
	datainicio timestamp,
	datafim timestamp,
	codgrupomanutencao bigint,
	ativo boolean,
	datacadastro timestamp
);

CREATE TABLE mensagemsistema (
	idmensagem bigint,
	codsistema bigint,
	PRIMARY KEY (idmensagem, codsistema)
);

CREATE TABLE mensagemgrupo (
	idmensagem bigint,
	codgrupo bigint,
	PRIMARY KEY (idmensagem, codgrupo)
);

-- Time restrictions (tipo: 1 system, 2 group, 3 function)

-- codrestricao comes from nextval('restricaohorario_codrestricao_seq') or this default
CREATE TABLE restricaohorario (
	codrestricao bigserial PRIMARY KEY,
	codsistema bigint,
	datainicio timestamp,
	datafim timestamp,
	ativo boolean,
	tipo integer
);

CREATE TABLE restricaosistema (
	codrestricaosistema bigserial PRIMARY KEY,
	codrestricao bigint,
	horainicio integer,
	horafim integer,
	diasemana_nor boolean,
	diasemana_sab boolean,
	diasemana_dom boolean,
	diasemana_fer boolean
);

CREATE TABLE restricaogrupo (
	codrestricaogrupo bigserial PRIMARY KEY,
	codrestricao bigint,
	codgrupo bigint,
	horainicio integer,
	horafim integer,
	diasemana_nor boolean,
	diasemana_sab boolean,
	diasemana_dom boolean,
	diasemana_fer boolean
);

CREATE TABLE restricaofuncao (
	codrestricaofuncao bigserial PRIMARY KEY,
	codrestricao bigint,
	codfuncao bigint,
	horainicio integer,
	horafim integer,
	diasemana_nor boolean,
	diasemana_sab boolean,
	diasemana_dom boolean,
	diasemana_fer boolean
);

-- IP restrictions

-- codrestricaoip comes from nextval('sentinela.restricaoip_codrestricaoip_seq')
CREATE TABLE restricaoip (
	codrestricaoip bigserial PRIMARY KEY,
	mascarasubrede cidr,
	ativa boolean
);

CREATE TABLE restricaoipsistema (
	codrestricaoip bigint,
	codsistema bigint,
	PRIMARY KEY (codrestricaoip, codsistema)
);

CREATE TABLE restricaoipgrupo (
	codrestricaoip bigint,
	codsistema bigint,
	codgrupo bigint,
	PRIMARY KEY (codrestricaoip, codsistema, codgrupo)
);

-- Logs

CREATE TABLE logauditoria (
	codlog bigserial PRIMARY KEY,
	codsistema bigint,
	codusuario bigint,
	datahora timestamp,
	completado boolean,
	funcaochamada varchar
);

CREATE TABLE log_usuario_grupo (
	codlog bigserial PRIMARY KEY,
	codusuario bigint,
	codgrupo bigint,
	datahora timestamp,
	acesso boolean,
	autor bigint,
	codsistemaautor bigint,
	ipautor varchar
);

CREATE TABLE log_grupo_sistema (
	codlog bigserial PRIMARY KEY,
	codgrupo bigint,
	codsistema bigint,
	datahora timestamp,
	acesso boolean,
	autor bigint
);

CREATE TABLE log_grupo_funcao (
	codlog bigserial PRIMARY KEY,
	codsistema bigint,
	codgrupo bigint,
	codfuncao bigint,
	operacoesgrupo varchar,
	codsistemahospedeiro bigint,
	datahora timestamp,
	acesso boolean,
	autor bigint
);

CREATE TABLE log_grupo_metodo (
	codlog bigserial PRIMARY KEY,
	codgrupo bigint,
	codmetodo bigint,
	codsistema bigint,
	datahora timestamp,
	acesso boolean,
	autor bigint
);

CREATE TABLE log_sistema_metodo (
	codlog bigserial PRIMARY KEY,
	codmetodo bigint,
	codsistema bigint,
	datahora timestamp,
	acesso boolean,
	autor bigint
);

CREATE TABLE log_alteracao_usuario (
	codalteracao bigserial PRIMARY KEY,
	codusuario bigint,
	nomeusuario varchar,
	emailusuario varchar,
	identidadeusuario varchar,
	orgaoexpedidor varchar,
	cpfusuario varchar,
	datacadastrousuario timestamp,
	tentativassenhaerrada integer,
	senhausuario varchar,
	datatrocasenha timestamp,
	telefone varchar,
	datahorasenhaerrada timestamp,
	indicativousuarioativo boolean,
	indicativobloqueio boolean,
	loginusuario varchar,
	codautor bigint,
	datahoraalteracao timestamp,
	ipautor varchar,
	interfaceacesso varchar,
	codsistema bigint
);

CREATE TABLE log_alteracao_grupo (
	codalteracao bigserial PRIMARY KEY,
	codgrupo bigint,
	nomegrupo varchar,
	descrgrupo varchar,
	codgrupomanutencao bigint,
	infoprivilegiadas boolean,
	grupomodelo boolean,
	ativo boolean,
	grupoadm boolean,
	maxusuarios integer,
	codautor bigint,
	datahoraalteracao timestamp,
	ipautor varchar,
	interfaceacesso varchar,
	codsistema bigint
);
