#!/usr/bin/env bash
# Stand-in certificates: one self-signed certificate for this machine's stand-ins (the back end's
# placeholder hosts and the local MQTT broker), as PEM for mosquitto, a PKCS12 key store for the
# Java stand-ins and a trust store that the app's JVM is pointed at. Usage: certs.sh <folder>
set -euo pipefail
dir=$1
mkdir -p "$dir"
[ -f "$dir/truststore.p12" ] && exit 0
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=localhost" \
  -addext "subjectAltName=DNS:localhost,DNS:*.app.example" \
  -keyout "$dir/stub.key" -out "$dir/stub.crt" 2>/dev/null
openssl pkcs12 -export -in "$dir/stub.crt" -inkey "$dir/stub.key" -name stub \
  -passout pass:changeit -out "$dir/stub.p12"
keytool -importcert -noprompt -alias stub -file "$dir/stub.crt" -storetype PKCS12 \
  -keystore "$dir/truststore.p12" -storepass changeit >/dev/null
