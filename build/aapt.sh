#!/bin/bash
# Unpacks the AAR dependencies, makes R for the app and each library package with Debian's aapt,
# the resource apk that Robolectric reads, and the stand-in server's TLS certificate.
# $1: the AAR paths (path-separated), from maven-dependency-plugin:build-classpath.
set -e
T=${2:-target}
AAR=$T/aar
rm -rf $T/generated-sources/r && mkdir -p $AAR $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/tls
RES_ARGS=()
PKGS=()
IFS=':' read -ra PATHS <<< "$1"
for p in "${PATHS[@]}"; do
    [ -f "$p" ] || continue
    name=$(basename "$p" .aar)
    d=$AAR/$name
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && (cd "$d" && jar xf "$p")
        [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "$(realpath "$d/classes.jar")")
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && jar xf "$(realpath "$j")"); done
    fi
    rm -rf $T/classes/META-INF
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES_ARGS+=(-S "$d/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${RES_ARGS[@]}" -A src/main/assets \
    -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
# the first commit holds Manifest.java already
rm -f $T/generated-sources/r/com/gardevia/mobile_app/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(realpath $T/resources.ap_)
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.gardevia.mobile_app
P
if [ ! -f $T/tls/stub.p12 ]; then
    keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=mobile-api.gardevia.com" \
        -ext "SAN=DNS:mobile-api.gardevia.com,DNS:api.mugshots.example,DNS:mobile-api.app.example,DNS:localhost,IP:127.0.0.1" \
        -keystore $T/tls/stub.p12 -storetype PKCS12 -storepass changeit -keypass changeit
fi
