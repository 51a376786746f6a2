#!/usr/bin/env bash
# Starts the example host application (example/) in Jetty on http://localhost:8080/exemplo,
# creating the database from the schema and the example data when it is missing.
# Database settings: SENTINELA_DB_HOST, _PORT, _NAME (default sentinela), _USER, _PASSWORD.
set -euo pipefail
cd "$(dirname "$0")/.."

export SENTINELA_DB_NAME="${SENTINELA_DB_NAME:-sentinela}"
HOST="${SENTINELA_DB_HOST:-127.0.0.1}"
PORT="${SENTINELA_DB_PORT:-5432}"
USER_DB="${SENTINELA_DB_USER:-postgres}"
if [ -n "${SENTINELA_DB_PASSWORD:-}" ]; then
	export PGPASSWORD="$SENTINELA_DB_PASSWORD"
fi

if [ -z "$(psql -X -tA -h "$HOST" -p "$PORT" -U "$USER_DB" -d postgres -c "SELECT 1 FROM pg_database WHERE datname = '$SENTINELA_DB_NAME'")" ]; then
	bash scripts/criar-banco.sh example/dados-exemplo.sql
fi

exec mvn -B jetty:run -Dsentinela.db.url="jdbc:postgresql://$HOST:$PORT/$SENTINELA_DB_NAME" \
	-Dsentinela.db.user="$USER_DB" -Dsentinela.db.password="${SENTINELA_DB_PASSWORD:-}"
