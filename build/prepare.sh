#!/bin/bash
# Puts the AARs' classes on the class paths, makes R with Debian's aapt and the stand-in portal's
# certificate. Run by Maven (generate-sources) from the project folder.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r

res_args=(-S src/main/res)
packages=()
for aar in $T/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -qo "$aar" -d "$dir"
    dest=$T/test-classes
    [ -f "$T/aars/main/$name.aar" ] && dest=$T/classes
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    # support-compat is only there for the spinner's ContextCompat; its resources repeat androidx core's
    if [ "$dest" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ "$name" != support-compat* ]]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# pdf.js viewer of the npm registry, for ResourceActivity (file:///android_asset/pdfjs/web/viewer.html)
[ -d node_modules/pdfjs-dist-viewer-min ] || npm install --no-audit --no-fund
if [ ! -f src/main/assets/pdfjs/web/viewer.html ]; then
    mkdir -p src/main/assets/pdfjs
    cp -r node_modules/pdfjs-dist-viewer-min/build/minified/. src/main/assets/pdfjs/
    find src/main/assets/pdfjs -name '*.map' -delete
    rm -f src/main/assets/pdfjs/web/*.pdf
fi

assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
    -I $FRAMEWORK --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_

# Self-signed certificate of the portal stand-in, for every host of stubs/portal/hosts
mkdir -p $T/portal
if [ ! -f $T/portal/truststore.p12 ]; then
    san=$(awk '$1 !~ /^#/ && NF > 1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/portal/hosts)
    keytool -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 3650 -dname CN=portal \
        -ext "SAN=$san" -keystore $T/portal/portal.p12 -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias portal -keystore $T/portal/portal.p12 -storepass changeit -file $T/portal/portal.cer
    keytool -importcert -noprompt -alias portal -file $T/portal/portal.cer -keystore $T/portal/truststore.p12 \
        -storetype PKCS12 -storepass changeit
fi
