#!/bin/sh
# Starts the stand-in servers (com.lanbezo.stubs.server.StubServer: app API, monitor, router, IoT link,
# app update) from a checkout whose app module is compiled (mvn -B -o test-compile -pl app -am).
# Arguments (all optional) override the defaults: https=443 alt=4443 monitor=6600 router=10001
#   data=stubs/data certs=stubs/certs records=target/stub-server/records.jsonl work=target/stub-server
set -e
cd "$(dirname "$0")/.."
CP="$PWD/app/target/stub-server.classpath"
[ -s "$CP" ] || mvn -B -o -q -pl app -am org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath \
    -Dmdep.outputFile="$CP" >/dev/null
exec java -Djdk.net.hosts.file="$PWD/stubs/hosts" \
    -cp "$PWD/app/target/test-classes:$PWD/app/target/classes:$(cat "$CP")" \
    com.lanbezo.stubs.server.StubServer "$@"
