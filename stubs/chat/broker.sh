#!/usr/bin/env bash
# Stand-in for the chat's MQTT broker: Debian's mosquitto (MQTT 5) with one TLS listener on
# localhost:8883 (the certificate stubs/certs.sh made: stub.crt / stub.key) and a password file
# holding the chat's user. The host, port, user and password are the app's string resources
# mqtt_host, mqtt_port, mqtt_user and mqtt_password. It writes chat-broker.conf and
# chat-broker.passwd into the stubs folder and runs mosquitto in the foreground, logging to
# standard output, so that whoever starts it stops it. Usage: broker.sh <stubs folder>
set -euo pipefail
dir=$(cd "$1" && pwd)
passwd=$dir/chat-broker.passwd
rm -f "$passwd"
mosquitto_passwd -c -b "$passwd" m7chat m7chat-pass
cat > "$dir/chat-broker.conf" <<CONF
per_listener_settings false
allow_anonymous false
password_file $passwd
persistence false
log_dest stdout
log_type all
listener 8883 localhost
protocol mqtt
certfile $dir/stub.crt
keyfile $dir/stub.key
CONF
# Run as root, mosquitto drops to its own user: let it read the key and the password file.
if [ "$(id -u)" = 0 ] && id mosquitto >/dev/null 2>&1; then
  chgrp mosquitto "$dir/stub.key" "$passwd" && chmod g+r "$dir/stub.key" "$passwd"
fi
# Line-buffered, so a reader sees each log line as it happens.
exec stdbuf -oL mosquitto -c "$dir/chat-broker.conf"
