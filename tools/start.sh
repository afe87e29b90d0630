#!/usr/bin/env bash
# Starts the app under Robolectric (standing in for the phone) with the stand-in backend:
# tools/start/Start.java launches the manifest's launcher activity and follows the screens the app
# starts, printing each and saving target/start/NN-<Screen>.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="target/test-classes:target/classes:$(cat target/cp.txt)"
mkdir -p target/start-classes
javac -nowarn -cp "$CP" -d target/start-classes tools/start/Start.java
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -cp "target/start-classes:$CP" Start
