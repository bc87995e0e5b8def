#!/usr/bin/env bash
# Tarjeta de pruebas: un token SoftHSM2 nuevo en la carpeta de $SOFTHSM2_CONF (no la del sistema), con un par de claves RSA
# y el certificado de abogado de la CA de pruebas (tarjetapruebas.TarjetaPruebas).
# Uso: SOFTHSM2_CONF=<carpeta>/softhsm2.conf stubs/tarjeta-pruebas.sh <classpath> <carpeta de la CA> [días hasta que caduca]
set -euo pipefail
trap 'rm -f "$SOFTHSM2_CONF"' ERR
CARPETA=$(mkdir -p "$(dirname "$SOFTHSM2_CONF")" && cd "$(dirname "$SOFTHSM2_CONF")" && pwd)
rm -rf "$CARPETA/tokens"
mkdir -p "$CARPETA/tokens"
echo "directories.tokendir = $CARPETA/tokens" > "$SOFTHSM2_CONF"
softhsm2-util --init-token --free --label "ACA PRUEBAS" --so-pin 87654321 --pin 1234 > /dev/null
java --add-exports jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED -cp "$1" tarjetapruebas.TarjetaPruebas \
	/usr/lib/softhsm/libsofthsm2.so 1234 "$2" "${3:-30}"
