#!/usr/bin/env bash
# Starts the app in Robolectric, the way a device does, with the stand-ins it needs (stubs/), and
# prints each screen it lands on. A user's actions come from the file given as $1, else from
# standard input (see start/com/lanbezo/start/StartApp.kt for the commands).
set -euo pipefail
cd "$(dirname "$0")"
root=$PWD
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
cp="$root/app/target/test-classes:$root/app/target/classes:$(cat app/target/cp.txt)"
pids=()
trap 'for p in "${pids[@]}"; do kill "$p" 2>/dev/null || true; done' EXIT
java -Djdk.net.hosts.file="$root/stubs/hosts" -cp "$cp" com.lanbezo.stubs.server.StubServer > app/target/stub-server.log 2>&1 &
pids+=($!)
java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file="$root/stubs/hosts" \
  -Dstart.script="${1:-}" -cp "$cp" org.junit.runner.JUnitCore com.lanbezo.start.StartApp
