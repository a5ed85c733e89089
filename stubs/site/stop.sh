#!/usr/bin/env bash
# Stops the site stand-in, removes its certificate from the JVM's trusted ones and its block from
# /etc/hosts.
run=${SITE_RUN_DIR:-/tmp/metrovalencia-site}
[ -f "$run/site.pid" ] && kill "$(cat "$run/site.pid")" 2>/dev/null
rm -f "$run/site.pid"
"${JAVA_HOME:+$JAVA_HOME/bin/}keytool" -delete -cacerts -storepass changeit -alias metrovalencia-site >/dev/null 2>&1
# /etc/hosts may be a mount point: rewrite it in place.
sed '/^# >>> metrovalencia site stand-in$/,/^# <<< metrovalencia site stand-in$/d' /etc/hosts > "$run/hosts.new" \
  && cat "$run/hosts.new" > /etc/hosts && rm -f "$run/hosts.new"
echo "site stand-in stopped"
