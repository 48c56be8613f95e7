#!/bin/bash
# Substituto do servidor Informix da base sisdia, para testes e execucoes locais: sobe o
# PostgreSQL 15 em localhost:5432 (pasta de dados em $PGDADOS, /tmp/wsmbb-pg por padrao) com a base
# sisdia, o login mbb (senha mbb) e o esquema de src/main/sql/sisdia.sql. Roda como root.
set -e
PGBIN=/usr/lib/postgresql/15/bin
PGDADOS=${PGDADOS:-/tmp/wsmbb-pg}
ESQUEMA=$(cd "$(dirname "$0")/.." && pwd)/src/main/sql/sisdia.sql
comopostgres() { runuser -u postgres -- "$@"; }

if [ ! -f "$PGDADOS/PG_VERSION" ]; then
	mkdir -p "$PGDADOS"
	chown postgres "$PGDADOS"
	comopostgres $PGBIN/initdb -D "$PGDADOS" -U postgres --auth-local=trust --auth-host=md5 >/dev/null
fi
if ! $PGBIN/pg_isready -q -h /tmp -p 5432; then
	# um postmaster.pid que sobrou de outra maquina ou de um servidor morto confunde o pg_ctl
	rm -f "$PGDADOS/postmaster.pid"
	comopostgres $PGBIN/pg_ctl -D "$PGDADOS" -l "$PGDADOS/log" -w \
		-o "-p 5432 -c listen_addresses=localhost -k /tmp" start
fi
if [ -z "$(comopostgres psql -h /tmp -U postgres -tAc "select 1 from pg_database where datname = 'sisdia'")" ]; then
	comopostgres psql -h /tmp -U postgres -q -c "create role mbb login password 'mbb'" -c "create database sisdia owner mbb"
	PGPASSWORD=mbb psql -h localhost -U mbb -d sisdia -q -v ON_ERROR_STOP=1 -f "$ESQUEMA"
fi
echo "Base sisdia no ar em localhost:5432 (usuario mbb, senha mbb)"
