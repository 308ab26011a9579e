#!/usr/bin/env bash
# Runs one of the README's library examples (examples/com/lanbezo/examples/<Name>.kt) in Robolectric,
# the host that stands in for a device: examples/run.sh <Name>. Each example starts the stand-ins it
# needs (stubs/) and stops them when it ends.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
mvn -B -q test-compile org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath \
  -Dmdep.outputFile=target/cp.txt >/dev/null
java -Drobolectric.usePreinstrumentedJars=false -Ddynetlib.ping.host=127.0.0.1 -Djdk.net.hosts.file="$root/stubs/hosts" -Dstubs.root="$root" \
  -cp "$root/app/target/test-classes:$root/app/target/classes:$(cat app/target/cp.txt)" \
  org.junit.runner.JUnitCore "com.lanbezo.examples.$1"
