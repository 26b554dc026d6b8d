#!/bin/bash
# Starts the app here: the store stand-in on its set port (unless a store URL is given), then the
# app under Robolectric from its launcher to its home screen.
# Usage: bash start.sh [app-id] [store-url]
set -e
cd "$(dirname "$0")"
url="${2:-}"
if [ -z "$url" ]; then
    mkdir -p target; python3 stubs/store/server.py --port 8765 > target/store.log 2>&1 &
    server=$!
    trap 'kill $server' EXIT
    url=http://127.0.0.1:8765
    sleep 1
fi
mvn -B -q -Pstart test -Dstore.url="$url" -Dstore.appid="${1:-}"
