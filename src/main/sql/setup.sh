#!/bin/sh
# Creates the login role and the databases bbtest, bbdev and bbprod, and loads the schema into each.
# Run as root on the machine of the PostgreSQL server.
cd "$(dirname "$0")"
su postgres -c "psql -q -c \"create role bigbrowser login password 'bigbrowser'\"" 2>/dev/null
for db in bbtest bbdev bbprod; do
  su postgres -c "dropdb --if-exists $db && createdb -O bigbrowser $db" || exit 1
  PGPASSWORD=bigbrowser psql -q -h localhost -U bigbrowser -d $db -f schema.sql || exit 1
done
