#!/usr/bin/env bash
# Starts / stops the local stand-in for the app's hosted Parse backend: the real parse-server from npm
# (package.json + package-lock.json, config.json, cloud/main.js) on PostgreSQL 15 + PostGIS from Debian.
# Usage: bash stubs/parse-server/parse-server.sh start|stop   (as root; `start` gives a fresh, empty database)
set -euo pipefail

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PID_FILE="$DIR/server.pid"
LOG_FILE="$DIR/server.log"
HEALTH_URL=http://127.0.0.1:1337/parse/health
PG_VERSION=15

install_packages() {
    local missing=()
    dpkg -s postgresql >/dev/null 2>&1 || missing+=(postgresql)
    dpkg -s postgresql-$PG_VERSION-postgis-3 >/dev/null 2>&1 || missing+=(postgresql-$PG_VERSION-postgis-3)
    command -v curl >/dev/null || missing+=(curl)
    [ ${#missing[@]} -eq 0 ] && return
    export DEBIAN_FRONTEND=noninteractive
    # Update the package lists only when the install cannot go through with the ones there.
    apt-get install -y -qq "${missing[@]}" || { apt-get update -qq && apt-get install -y -qq "${missing[@]}"; }
}

stop_server() {
    [ -f "$PID_FILE" ] || return 0
    local pid
    pid="$(cat "$PID_FILE")"
    if kill -0 "$pid" 2>/dev/null; then
        kill "$pid"
        for _ in $(seq 1 100); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
        kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    fi
    rm -f "$PID_FILE"
}

start() {
    install_packages
    stop_server

    pg_lsclusters -h | grep -q "^$PG_VERSION \+main " || pg_createcluster $PG_VERSION main
    pg_ctlcluster $PG_VERSION main status >/dev/null 2>&1 || pg_ctlcluster $PG_VERSION main start
    for _ in $(seq 1 60); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 0.5; done
    # The role needs no SUPERUSER (the owner creates its tables on PG 15); the postgis extension needs postgres.
    runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 <<'SQL'
SET client_min_messages TO WARNING;
SELECT 'CREATE ROLE parse LOGIN PASSWORD ''parse''' WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'parse')\gexec
DROP DATABASE IF EXISTS parse WITH (FORCE);
CREATE DATABASE parse OWNER parse;
\c parse
CREATE EXTENSION IF NOT EXISTS postgis;
SQL

    cd "$DIR"
    if [ ! -f node_modules/.package-lock.json ] || [ package-lock.json -nt node_modules/.package-lock.json ]; then
        npm ci --no-audit --no-fund --loglevel=error
    fi
    nohup node_modules/.bin/parse-server config.json </dev/null >"$LOG_FILE" 2>&1 &
    echo $! >"$PID_FILE"
    for _ in $(seq 1 120); do
        if curl -sf --max-time 2 "$HEALTH_URL" >/dev/null; then
            echo "parse-server up at ${HEALTH_URL%health} (pid $(cat "$PID_FILE"))"
            return 0
        fi
        kill -0 "$(cat "$PID_FILE")" 2>/dev/null || break
        sleep 0.5
    done
    echo "parse-server did not come up; its log:" >&2
    cat "$LOG_FILE" >&2
    stop_server
    return 1
}

stop() {
    stop_server
    pg_ctlcluster $PG_VERSION main status >/dev/null 2>&1 && pg_ctlcluster $PG_VERSION main stop
    return 0
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
