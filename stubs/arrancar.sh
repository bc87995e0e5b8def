#!/usr/bin/env bash
# Arranca E-Renovación Online con el servidor de renovación de pruebas de stubs/ (https://127.0.0.1:8443/renovacion).
set -euo pipefail
cd "$(dirname "$0")/.."

mvn -B -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"

# La tarjeta: token SoftHSM2 de pruebas (se aprovisiona aquí si no existe; ver el script de la tarjeta).

# Servidor de renovación de pruebas: su CA está en target/servidor-renovacion; escribe el almacén de
# confianza acacacerts.jks en esta carpeta, donde lo busca el programa.
rm -f acacacerts.jks
java -cp "$CP" servidorrenovacion.ServidorRenovacion target/servidor-renovacion 8443 acacacerts.jks &
SERVIDOR=$!
trap 'kill $SERVIDOR 2>/dev/null || true' EXIT
for i in $(seq 1 120); do [ -f acacacerts.jks ] && break; sleep 0.5; done

PROGRAMA=(java --add-exports jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED -cp "$CP" org.dalralio.aca2.Main)
if [ -n "${DISPLAY:-}" ]; then
	"${PROGRAMA[@]}"
else
	xvfb-run -a "${PROGRAMA[@]}"
fi
