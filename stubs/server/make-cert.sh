#!/bin/bash
# Makes the stand-in server's key pair and certificate (SAN = every host in stubs/hosts), a
# trust store holding that certificate, for the test JVM's -Djavax.net.ssl.trustStore, and a copy
# of stubs/hosts that maps the hosts to one loopback address picked for this build (127.x.y.z), so
# that builds in other folders of this machine can run their own server at the same time.
# Usage: make-cert.sh <output dir>   (run by Maven in generate-test-resources; not committed)
set -e
run() { local log; log=$("$@" 2>&1) || { echo "$log" >&2; exit 1; }; }
out="${1:-target/stub-server}"
dir="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out"
if [ ! -f "$out/hosts" ] || [ "$dir/../hosts" -nt "$out/hosts" ]; then
    addr="127.$((RANDOM % 250 + 1)).$((RANDOM % 250 + 1)).$((RANDOM % 250 + 1))"
    sed "s/^127\.0\.0\.1 \(.*\.\)/$addr \1/" "$dir/../hosts" > "$out/hosts"
fi
[ -f "$out/server.p12" ] && [ -f "$out/trust.p12" ] && [ "$out/server.p12" -nt "$dir/../hosts" ] && exit 0
rm -f "$out/server.p12" "$out/trust.p12" "$out/server.crt"
san=$(grep -v '^#' "$dir/../hosts" | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' | sed 's/,$//')
run keytool -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" -ext "SAN=$san,ip:127.0.0.1"
run keytool -exportcert -keystore "$out/server.p12" -storepass changeit -alias server -file "$out/server.crt"
run keytool -importcert -noprompt -keystore "$out/trust.p12" -storetype PKCS12 -storepass changeit -alias server \
    -file "$out/server.crt"
