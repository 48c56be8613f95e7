-- Tabelas da base sisdia usadas pelo WsMBB

-- parametros do web service por filial
create table mbbparws (
	filial            integer not null,
	ambiente          integer,		-- 1 = producao, demais = treino
	cnpj_fabricante   varchar(14),
	cod_conta_mbb     varchar(20),
	nome_usuario_mbb  varchar(30),
	senha_usuario_mbb varchar(30),
	email_usuario_1   varchar(60),
	email_usuario_2   varchar(60),
	email_usuario_3   varchar(60),
	email_usuario_4   varchar(60)
);

-- enderecos dos web services (identificacao 'WS_MBB')
create table cawebser (
	identificacao varchar(20) not null,
	url_producao  varchar(255),
	url_treino    varchar(255)
);

-- diretorios de arquivos por filial e programa
create table cadireto (
	filial    integer not null,
	nomeprog  varchar(30) not null,
	diretorio char(100)
);

-- status dos envios (colunas na ordem do insert de RegistraStatusOperacao)
create table mbbstenv (
	num_envio  serial,
	filial     integer,
	data_envio date,
	arquivo    varchar(255),
	status     char(1),		-- 1 = enviado, 2 = erro, 3 = advertencia
	mensagem   varchar(255)
);
