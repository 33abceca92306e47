#!/usr/bin/env bash
# Initialises (the first time) and starts PostgreSQL 15 as user postgres on a loopback port, with its
# data folder outside the repo, and creates the project's database. Safe to run twice.
# Settings: EUR_PG_PORT (55432), EUR_PG_DATA (/var/tmp/eur-pgdata), EUR_PG_DB (eur).
set -euo pipefail
PORT=${EUR_PG_PORT:-55432}
DATA=${EUR_PG_DATA:-/var/tmp/eur-pgdata}
DB=${EUR_PG_DB:-eur}
BIN=/usr/lib/postgresql/15/bin
if [ ! -x "$BIN/initdb" ]; then
  apt-get update -q && apt-get install -y -q postgresql-15 >/dev/null
fi
as_pg() { if [ "$(id -un)" = postgres ]; then "$@"; else su postgres -s /bin/bash -c "$(printf '%q ' "$@")"; fi; }
if [ ! -s "$DATA/PG_VERSION" ]; then
  mkdir -p "$DATA" && chown postgres "$DATA"
  as_pg "$BIN/initdb" -D "$DATA" -U postgres -A trust >/dev/null
fi
if ! "$BIN/pg_isready" -q -h 127.0.0.1 -p "$PORT"; then
  as_pg "$BIN/pg_ctl" -D "$DATA" -l "$DATA/server.log" -w \
    -o "-p $PORT -k /tmp -c listen_addresses=127.0.0.1" start >/dev/null
fi
if ! as_pg psql -h 127.0.0.1 -p "$PORT" -U postgres -tAc "select 1 from pg_database where datname='$DB'" | grep -q 1; then
  as_pg createdb -h 127.0.0.1 -p "$PORT" -U postgres "$DB"
fi
echo "PostgreSQL on 127.0.0.1:$PORT, database $DB"
