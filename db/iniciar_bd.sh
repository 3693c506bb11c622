#!/usr/bin/env bash
# Deja lista la base de ZalreDex en esta maquina: instala PostgreSQL si falta, lo inicia, crea el
# rol y la base que nombra src/main/resources/zalredex.properties y carga db/esquema.sql.
# Se ejecuta como root; correrlo dos veces no cambia nada.
set -euo pipefail
cd "$(dirname "$0")/.."

propiedad() { sed -n "s/^$1=//p" src/main/resources/zalredex.properties; }
url=$(propiedad zalredex.bd.url)
base=${url##*/}
usuario=$(propiedad zalredex.bd.usuario)
clave=$(propiedad zalredex.bd.clave)

if ! command -v pg_ctlcluster >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
version=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main
if ! pg_lsclusters -h | grep -q "^$version main .* online"; then
	# Un servidor que no se cerro deja el candado del socket con su PID, que otro proceso puede tener ya.
	for candado in /var/run/postgresql/.s.PGSQL.*.lock; do
		[ -e "$candado" ] || continue
		pid=$(head -n 1 "$candado")
		[ "$(cat "/proc/$pid/comm" 2>/dev/null)" = postgres ] || rm -f "$candado" "${candado%.lock}"
	done
	pg_ctlcluster "$version" main start
fi
until pg_isready -q -h localhost; do sleep 1; done

sql() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ -z "$(sql -v u="$usuario" <<< "SELECT 1 FROM pg_roles WHERE rolname = :'u'")" ]; then
	sql -v u="$usuario" -v c="$clave" <<< "CREATE ROLE :\"u\" LOGIN PASSWORD :'c'"
fi
if [ -z "$(sql -v b="$base" <<< "SELECT 1 FROM pg_database WHERE datname = :'b'")" ]; then
	sql -v b="$base" -v u="$usuario" <<< "CREATE DATABASE :\"b\" OWNER :\"u\""
fi
PGOPTIONS="-c client_min_messages=warning" PGPASSWORD=$clave psql -v ON_ERROR_STOP=1 -q -h localhost -U "$usuario" -d "$base" -f db/esquema.sql
echo "Base $base lista en localhost para el usuario $usuario"
