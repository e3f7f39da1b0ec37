#!/usr/bin/env bash
# Starts the app here: the stand-in servers from stubs/, then the launcher activity in Robolectric
# (the app's host) with the JVM's HTTP proxy pointed at them; the host runs the update the app asks
# for, writes target/screens/main.png and prints the texts on the screen.
set -e
cd "$(dirname "$0")"
port=${PORT:-18080}
mvn -B -o -q -Dstyle.color=never test-compile 2>/dev/null || mvn -B -q -Dstyle.color=never test-compile
java -cp target/classes stubs.server.ForecastServer "$port" &
server=$!
trap 'kill $server' EXIT
mvn -B -o -q surefire:test -Dtest=StartMain -Dsurefire.failIfNoSpecifiedTests=false \
  -Dhost.args="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port" -Dstyle.color=never 2>target/start.log \
  | grep -aoE "(screen|stored|update asked): .*"
echo "screenshot: target/screens/main.png"
