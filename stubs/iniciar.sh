#!/bin/bash
# Starts the stand-ins for the hosts that these machines lack (safe to run twice):
# installs what is missing (mariadb-server, xvfb, trayer from Debian's packages), starts MariaDB and (re)creates
# the Lince (lince) and cloud (ommini_586) databases and their user, starts Xvfb :99 with trayer (the system tray),
# marks the monitor service MonitorExportacao as installed and stopped for the Windows stand-ins (stubs/windows),
# and with the argument "servidor" builds the programs and starts the management-server stand-in (stubs.ServidorGestao).
set -e
cd "$(dirname "$0")"
falta=""
command -v mariadbd >/dev/null || falta="$falta mariadb-server"
command -v Xvfb >/dev/null || falta="$falta xvfb"
command -v trayer >/dev/null || falta="$falta trayer"
if [ -n "$falta" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $falta >/dev/null
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mariadbd-safe >/dev/null 2>&1 &)
  for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb < dados/lince.sql
mariadb < dados/ommini.sql
mariadb < dados/usuario.sql

if ! pgrep -x Xvfb >/dev/null; then
  (Xvfb :99 -screen 0 1024x768x24 >/dev/null 2>&1 &)
  sleep 2
fi
pgrep -x trayer >/dev/null || (DISPLAY=:99 trayer --expand false >/dev/null 2>&1 &)

estado=${WINDOWS_ESTADO:-/tmp/windows-estado}
mkdir -p "$estado"
[ -f "$estado/servico-MonitorExportacao" ] || echo 1 > "$estado/servico-MonitorExportacao"

# the tests start their own server stand-in on ports 80 and 22: the one started here before is stopped first, by its pid
if [ -f /tmp/gestao/servidor.pid ]; then
  pid=$(cat /tmp/gestao/servidor.pid)
  kill "$pid" 2>/dev/null || true
  for i in $(seq 30); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
  rm -f /tmp/gestao/servidor.pid
fi
if [ "$1" = servidor ]; then
  (cd .. && mvn -q -B package -DskipTests)
  mkdir -p /tmp/gestao
  java -cp "target/stubs.jar:target/lib/*" stubs.ServidorGestao dados /tmp/gestao/sftp /tmp/gestao/registro.txt \
    > /tmp/gestao/servidor.log 2>&1 &
  echo $! > /tmp/gestao/servidor.pid
  for i in $(seq 30); do (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && break; sleep 1; done
  echo "Servidor de gestão (substituto) no ar; registro em /tmp/gestao/registro.txt"
fi
