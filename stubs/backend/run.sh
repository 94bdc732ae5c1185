#!/usr/bin/env bash
# Stand-in for the app's backend: makes a certificate, starts Backend.java on this machine (https on
# port 443), runs the given command with BACKEND_DIR set (pom.xml points the app's JVM
# at its hosts file and trust store there), and stops the backend when the command ends.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
export BACKEND_DIR=$(mktemp -d)
names="app-server.example server.example backend.example update-server.example"
echo "127.0.0.1 localhost $names" > "$BACKEND_DIR/hosts"
key() { keytool "$@" -storepass changeit -alias backend >/dev/null 2>&1; }
key -genkeypair -keystore "$BACKEND_DIR/server.p12" -keyalg RSA -validity 2 -dname CN=update-server.example \
    -ext "SAN=$(printf 'dns:%s,' $names)dns:localhost"
key -exportcert -rfc -keystore "$BACKEND_DIR/server.p12" -file "$BACKEND_DIR/backend.crt"
key -importcert -noprompt -keystore "$BACKEND_DIR/trust.p12" -file "$BACKEND_DIR/backend.crt"
java "$here/Backend.java" "$here/files" "$BACKEND_DIR/server.p12" &
pid=$!
trap 'kill $pid 2>/dev/null; rm -rf "$BACKEND_DIR"' EXIT
for i in $(seq 100); do
    (exec 3<>/dev/tcp/localhost/443) 2>/dev/null && break
    kill -0 $pid || exit 1
    sleep 0.2
done
"$@"
