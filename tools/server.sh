#!/usr/bin/env bash
# Starts the stand-in backend (stubs/server) as a process on 127.0.0.1:${1:-8089}.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
exec java -cp "target/test-classes:$(cat target/cp.txt)" com.norrolio.stubserver.StubServer "${1:-8089}"
