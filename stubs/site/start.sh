#!/usr/bin/env bash
# Starts the stand-in for the operator's web sites on this machine only: a certificate made now
# (none is kept in the repository) and trusted by the JVM that runs the app, the server on 127.0.0.1
# ports 80 and 443, and the three host names pointed at 127.0.0.1 in a marked block of /etc/hosts.
# stop.sh undoes all of it. Needs root.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=${SITE_RUN_DIR:-/tmp/metrovalencia-site}
mkdir -p "$run"
openssl req -x509 -newkey rsa:2048 -nodes -days 2 -subj "/CN=www.fgv.es" \
  -addext "subjectAltName=DNS:www.fgv.es,DNS:www.metrovalencia.es,DNS:www.emtvalencia.es" \
  -keyout "$run/key.pem" -out "$run/cert.pem" 2>/dev/null
"$here/stop.sh" >/dev/null 2>&1 || true
# The app checks the site's certificate against the JVM's trusted ones (the default java's, or JAVA_HOME's).
"${JAVA_HOME:+$JAVA_HOME/bin/}keytool" -importcert -noprompt -cacerts -storepass changeit \
  -alias metrovalencia-site -file "$run/cert.pem" >/dev/null
cat >> /etc/hosts <<'HOSTS'
# >>> metrovalencia site stand-in
127.0.0.1 www.metrovalencia.es www.fgv.es www.emtvalencia.es
# <<< metrovalencia site stand-in
HOSTS
nohup python3 "$here/server.py" "$run/cert.pem" "$run/key.pem" > "$run/site.log" 2>&1 &
echo $! > "$run/site.pid"
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && { echo "site stand-in running (log: $run/site.log)"; exit 0; }
  sleep 0.1
done
echo "site stand-in did not start; see $run/site.log" >&2
exit 1
