#!/usr/bin/env bash
# Builds the stand-in native certificate library (stubs/certstub.c) into target/stubs/libcertstub.so,
# and with the openssl command a test CA (ca.pem, the trust chain) and two identities signed by it,
# client and server: each a .p12 with the password "changeit" and its certificate as Base64 DER text
# (.cer). Argument: the JDK whose jni.h to use (default $JAVA_HOME).
set -e
jdk=${1:-$JAVA_HOME}
cd "$(dirname "$0")/.."
mkdir -p target/stubs
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" stubs/certstub.c \
    -o target/stubs/libcertstub.so -lcrypto
cd target/stubs
openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -out ca.pem -days 3650 -subj "/CN=Test CA" 2>/dev/null
for name in client server; do
    openssl req -newkey rsa:2048 -nodes -keyout $name.key -out $name.csr -subj "/CN=$name" 2>/dev/null
    openssl x509 -req -in $name.csr -CA ca.pem -CAkey ca.key -CAcreateserial -days 3650 -out $name.pem 2>/dev/null
    openssl pkcs12 -export -in $name.pem -inkey $name.key -passout pass:changeit -out $name.p12
    openssl x509 -in $name.pem -outform DER | openssl base64 -A > $name.cer
done
