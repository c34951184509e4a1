#!/bin/sh
# Starts the stand-in servers (warehouse.py, licence.py, printers.py) in the background on
# 127.0.0.1 with their default ports, keeps their pids and logs in a folder, and waits until each
# port answers; "stop" ends them by those pids.
#   run-all.sh [start|stop] [folder]        folder: $STANDINS_DIR or ./stand-ins
# Ports: warehouse 8081 (https 443, where the app looks for the portal), licence 9099, AppSocket
# 9100, IPP 631 (443 and 631 need root).
# Each can be moved with its variable: WAREHOUSE_PORT, WAREHOUSE_TLS_PORT, LICENCE_PORT,
# PRINTERS_SOCKET_PORT, PRINTERS_IPP_PORT.
here=$(cd "$(dirname "$0")" && pwd)
dir=${2:-${STANDINS_DIR:-$PWD/stand-ins}}
mkdir -p "$dir"
export WAREHOUSE_TLS_PORT=${WAREHOUSE_TLS_PORT:-443}

stop_all() {
    for pidfile in "$dir"/*.pid; do
        [ -f "$pidfile" ] || continue
        kill "$(cat "$pidfile")" 2>/dev/null
        rm -f "$pidfile"
    done
}

start_one() {
    name=$1; shift
    python3 "$here/$name.py" "$@" >"$dir/$name.log" 2>&1 &
    echo $! >"$dir/$name.pid"
}

wait_port() {
    tries=0
    until python3 -c "import socket,sys; socket.create_connection(('127.0.0.1', int(sys.argv[1])), 1).close()" "$1" 2>/dev/null; do
        tries=$((tries + 1))
        if [ "$tries" -ge 100 ]; then
            echo "run-all: nothing answers on port $1; logs in $dir" >&2
            exit 1
        fi
        sleep 0.1
    done
}

case "${1:-start}" in
    stop)
        stop_all ;;
    start)
        stop_all
        start_one warehouse --cert-dir "$dir/tls"
        start_one licence
        start_one printers --out-dir "$dir/printed"
        for port in "${WAREHOUSE_PORT:-8081}" "$WAREHOUSE_TLS_PORT" "${LICENCE_PORT:-9099}" \
                    "${PRINTERS_SOCKET_PORT:-9100}" "${PRINTERS_IPP_PORT:-631}"; do
            [ "$port" = 0 ] || wait_port "$port"
        done
        echo "run-all: stand-ins running; pids and logs in $dir" ;;
    *)
        echo "usage: run-all.sh [start|stop] [folder]" >&2
        exit 2 ;;
esac
