#!/usr/bin/env bash
# Makes src/main/assets/geo.db from src/main/db/geo.sql with the sqlite3 command-line shell
# (Debian package sqlite3). The same source gives the same tables and rows every time.
# Usage: bash src/main/db/make-geo-db.sh [output-file]
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-$here/../assets/geo.db}"
command -v sqlite3 >/dev/null || { echo "sqlite3 is missing: apt-get install sqlite3" >&2; exit 1; }
tmp="$(mktemp "${out}.XXXXXX")"
rm -f "$tmp"
sqlite3 -bail "$tmp" < "$here/geo.sql"
sqlite3 "$tmp" "VACUUM;"
mv "$tmp" "$out"
echo "made $out (user_version $(sqlite3 "$out" 'PRAGMA user_version;'))"
