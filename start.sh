#!/usr/bin/env bash
# Starts the app in Robolectric, the way a device does, with the stand-ins it needs (stubs/): the
# stub servers, two gate boards and two code scanners on pseudo-terminals in app/target/devsim.
# Prints each screen it lands on. A user's actions come from the file given as $1, else from
# standard input (see start/com/lanbezo/start/StartApp.kt for the commands).
set -euo pipefail
cd "$(dirname "$0")"
root=$PWD
mvn -B -q test-compile org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath \
  -Dmdep.outputFile=target/cp.txt </dev/null >/dev/null
cp="$root/app/target/test-classes:$root/app/target/classes:$(cat app/target/cp.txt)"
sim=$root/app/target/devsim
trap 'kill $server 2>/dev/null; for l in "$sim"/tty*[0-9]; do stubs/devices-sim.sh stop "$l"; done' EXIT
java -Djdk.net.hosts.file="$root/stubs/hosts" -cp "$cp" com.lanbezo.stubs.server.StubServer \
  > app/target/stub-server.log 2>&1 &
server=$!
for n in 0 1; do
  stubs/devices-sim.sh start gate "$sim/ttyGATE$n"
  stubs/devices-sim.sh start scanner "$sim/ttySCAN$n" "$sim/scan$n.codes"
done
until grep -q "listening" app/target/stub-server.log 2>/dev/null; do sleep 0.2; done
echo "stand-ins: stub server (log app/target/stub-server.log), gates and scanners in $sim (logs beside them)"
java -Drobolectric.usePreinstrumentedJars=false -Ddynetlib.ping.host=127.0.0.1 -Djdk.net.hosts.file="$root/stubs/hosts" \
  -Ddevlib.serial.dir="$sim" -Dstart.devsim="$sim" -Dstart.script="${1:-}" -Dstart.permissions="${START_PERMISSIONS:-}" \
  -cp "$cp" org.junit.runner.JUnitCore com.lanbezo.start.StartApp
