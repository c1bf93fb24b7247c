#!/usr/bin/env bash
# Start command: opens the app from its launcher under Robolectric against the stand-in server and
# prints the screen reached. Extra -D settings (app.user, app.seconds, app.location, ...) are passed on.
set -e
cd "$(dirname "$0")"
mvn -B -q -ntp test-compile
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED "$@" \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath)" com.belrimex.koudaikamen.RunApp
