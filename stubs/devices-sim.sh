#!/bin/bash
# Starts and stops the device simulators (stand-ins for the gate board and the code scanner), each
# on a pseudo-terminal link that the app opens as its serial port.
#
#   stubs/devices-sim.sh start gate <link> [--pass-after MS]
#   stubs/devices-sim.sh start scanner <link> <codes-file>
#   stubs/devices-sim.sh stop <link>
#
# start returns once the link exists and the simulator is up. The simulator's log (each command
# received, each code sent) goes to <link>.log (or $SIM_LOG); the socat pid to <link>.pid.
# Class path: $SIM_CP, default app/target/classes + app/target/test-classes + kotlin-stdlib.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
cmd=$1
case "$cmd" in
start)
  kind=$2 link=$3
  [ -n "$link" ] || { sed -n '4,7p' "$0"; exit 2; }
  shift 3
  case "$kind" in
    gate) main=com.lanbezo.stubs.device.GateSimulator ;;
    scanner) main=com.lanbezo.stubs.device.ScannerSimulator ;;
    *) echo "unknown simulator: $kind" >&2; exit 2 ;;
  esac
  cp=${SIM_CP:-$root/app/target/classes:$root/app/target/test-classes:$HOME/.m2/repository/org/jetbrains/kotlin/kotlin-stdlib/1.9.25/kotlin-stdlib-1.9.25.jar}
  log=${SIM_LOG:-$link.log}
  mkdir -p "$(dirname "$link")"
  rm -f "$link"
  : > "$log"
  CLASSPATH=$cp setsid socat pty,raw,echo=0,link="$link" EXEC:"java $main $*" </dev/null >>"$log" 2>&1 &
  echo $! > "$link.pid"
  for _ in $(seq 100); do
    if [ -e "$link" ] && grep -q "ready" "$log"; then exit 0; fi
    kill -0 "$(cat "$link.pid")" 2>/dev/null || break
    sleep 0.1
  done
  echo "simulator did not start, see $log" >&2
  exit 1 ;;
stop)
  link=$2
  [ -n "$link" ] || { sed -n '4,7p' "$0"; exit 2; }
  if [ -f "$link.pid" ]; then
    pid=$(cat "$link.pid")
    kill -- -"$pid" 2>/dev/null || true
    rm -f "$link.pid"
  fi
  rm -f "$link" ;;
*) sed -n '4,7p' "$0"; exit 2 ;;
esac
