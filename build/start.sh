#!/bin/bash
# Starts the app: the stand-in game server on a free local port, then the app under Robolectric
# from LoginActivity as a guest; it saves a PNG of each screen it reaches and prints their paths.
set -e
cd "$(dirname "$0")/.."
. build/java.sh
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false 2>/dev/null | grep -F 'screen:' || true
