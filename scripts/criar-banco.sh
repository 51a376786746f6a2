#!/usr/bin/env bash
# Creates a fresh Sentinela database from src/main/resources/sql/sentinela.sql, then loads any
# further SQL files given as arguments, in order. Stops at the first failing statement.
# Usage: scripts/criar-banco.sh [file.sql ...]
set -euo pipefail

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
SCHEMA="$DIR/../src/main/resources/sql/sentinela.sql"

export PGHOST="${SENTINELA_DB_HOST:-127.0.0.1}"
export PGPORT="${SENTINELA_DB_PORT:-5432}"
export PGUSER="${SENTINELA_DB_USER:-postgres}"
DB="${SENTINELA_DB_NAME:-sentinela_test}"
# The database is LATIN1; the SQL files are read as UTF-8 and converted by the server.
export PGCLIENTENCODING="${PGCLIENTENCODING:-UTF8}"
if [ -n "${SENTINELA_DB_PASSWORD:-}" ]; then
	export PGPASSWORD="$SENTINELA_DB_PASSWORD"
fi

PSQL=(psql -X -q -v ON_ERROR_STOP=1)

"${PSQL[@]}" -d postgres -c "DROP DATABASE IF EXISTS \"$DB\""
"${PSQL[@]}" -d postgres -c "CREATE DATABASE \"$DB\" ENCODING 'LATIN1' LC_COLLATE 'C' LC_CTYPE 'C' TEMPLATE template0"
"${PSQL[@]}" -d postgres -c "ALTER DATABASE \"$DB\" SET search_path TO sentinela, public"

for f in "$SCHEMA" "$@"; do
	"${PSQL[@]}" -d "$DB" -f "$f"
done
