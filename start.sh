#!/bin/bash
# Starts the app here: the store stand-in on its set port (unless a store URL is given), then the
# app under Robolectric from its launcher to the screen it rests on (--preview: the preview build).
# Usage: bash start.sh [--preview] [app-id] [store-url]
set -e
cd "$(dirname "$0")"
preview=false
if [ "${1:-}" = --preview ]; then preview=true; shift; fi
url="${2:-}"
if [ -z "$url" ]; then
    mkdir -p target; python3 stubs/store/server.py --port 8765 > target/store.log 2>&1 &
    server=$!
    trap 'kill $server' EXIT
    url=http://127.0.0.1:8765
    sleep 1
fi
mvn -B -q -Pstart test -Dstore.url="$url" -Dstore.appid="${1:-}" -Dstore.preview=$preview
