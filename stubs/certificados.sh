#!/usr/bin/env bash
# Crea con keytool los almacenes PKCS#12 de prueba en stubs/certs/ (clave renta2014):
#   servidor.p12  certificado TLS del sustituto de la Oficina Virtual (localhost)
#   usuarios.p12  certificados de los contribuyentes (declarante, conyuge) y de un funcionario,
#                 con el NIF y el nombre en el sujeto; es el almacen del fichero de entorno
#   confianza.p12 certificados en los que confian el cliente (servidor) y el servidor (usuarios)
set -eu
cd "$(dirname "$0")"
[ -f certs/confianza.p12 ] && [ "${1:-}" != "-f" ] && exit 0	# ya estan creados (-f: crearlos de nuevo)
rm -rf certs && mkdir certs
CLAVE=renta2014
kt() { keytool -noprompt -storetype PKCS12 -storepass "$CLAVE" -keypass "$CLAVE" "$@"; }

kt -genkeypair -keystore certs/servidor.p12 -alias servidor -keyalg RSA -keysize 2048 -validity 3650 \
	-dname "CN=localhost, O=Oficina Virtual de pruebas, C=ES" -ext "SAN=dns:localhost"
kt -exportcert -keystore certs/servidor.p12 -alias servidor -file certs/servidor.cer
kt -importcert -keystore certs/confianza.p12 -alias servidor -file certs/servidor.cer

for usuario in "declarante:GARCIA LOPEZ JUAN - NIF 12345678Z" \
               "conyuge:MARTIN SANZ LUCIA - NIF 87654321X" \
               "funcionario:PEREZ RUIZ ANA - NIF 11111111H"; do
	alias=${usuario%%:*}
	kt -genkeypair -keystore certs/usuarios.p12 -alias "$alias" -keyalg RSA -keysize 2048 -validity 3650 \
		-dname "CN=${usuario#*:}, C=ES"
	kt -exportcert -keystore certs/usuarios.p12 -alias "$alias" -file "certs/$alias.cer"
	kt -importcert -keystore certs/confianza.p12 -alias "$alias" -file "certs/$alias.cer"
done
rm certs/*.cer
