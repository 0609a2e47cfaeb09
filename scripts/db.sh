#!/usr/bin/env bash
# Starts the project's own MariaDB instance and loads the schema; does nothing that is already done.
# The server runs with lower_case_table_names=1: the code writes some tables in two cases
# (FLATTENED_region and flattened_REGION, dataset and DATASET ...), which must name one table.
# Data under .mariadb/ (SDM_DB_DIR), 127.0.0.1 on port 3307 (SDM_DB_PORT), local_infile on for the
# data loading job's LOAD DATA LOCAL INFILE. Account sdm/sdm; control database expensemap.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=${SDM_DB_DIR:-$PWD/.mariadb}
port=${SDM_DB_PORT:-3307}
mysql=(mysql --protocol=tcp -h 127.0.0.1 -P "$port" -u root)
if [ ! -d "$dir/data/mysql" ]; then
  mkdir -p "$dir/data"
  mariadb-install-db --no-defaults --user=root --datadir="$dir/data" --auth-root-authentication-method=normal \
    --skip-test-db >"$dir/install.log" 2>&1
fi
if ! mysqladmin --protocol=tcp -h 127.0.0.1 -P "$port" -u root ping >/dev/null 2>&1; then
  nohup mariadbd --no-defaults --user=root --datadir="$dir/data" --socket="$dir/mysqld.sock" \
    --pid-file="$dir/mysqld.pid" --bind-address=127.0.0.1 --port="$port" --lower-case-table-names=1 \
    --local-infile=1 --max-connections=500 --character-set-server=utf8mb4 --log-error="$dir/error.log" \
    >/dev/null 2>&1 &
  for i in $(seq 1 60); do
    mysqladmin --protocol=tcp -h 127.0.0.1 -P "$port" -u root ping >/dev/null 2>&1 && break
    sleep 1
  done
fi
if [ -z "$("${mysql[@]}" -N -e "SHOW DATABASES LIKE 'expensemap'")" ]; then
  "${mysql[@]}" -e "CREATE USER IF NOT EXISTS 'sdm'@'localhost' IDENTIFIED BY 'sdm';
    CREATE USER IF NOT EXISTS 'sdm'@'127.0.0.1' IDENTIFIED BY 'sdm';
    GRANT ALL ON *.* TO 'sdm'@'localhost' WITH GRANT OPTION; GRANT ALL ON *.* TO 'sdm'@'127.0.0.1' WITH GRANT OPTION;
    CREATE DATABASE expensemap"
  for f in $(ls src/main/resources/sql/*.sql 2>/dev/null); do
    # A failed load drops the database, so that the next run loads it again.
    "${mysql[@]}" expensemap <"$f" || { "${mysql[@]}" -e "DROP DATABASE expensemap"; echo "schema: $f failed" >&2; exit 1; }
  done
fi
echo "MariaDB on 127.0.0.1:$port, database expensemap"
