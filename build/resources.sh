#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, resources into
# target/aar/<name>/res), mends the three things Debian's aapt 1 rejects in them, and runs aapt
# over the app's and the AARs' resources: R classes go to target/generated-sources/r, the binary
# resources to target/resources.ap_. Also makes the stubs' key pair and trust store once.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar $T/test-libs $T/generated-sources/r
RES_ARGS=()
PACKAGES=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -path '*values*' -exec \
                sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
            find "$dir/res" -name '*.xml' -path '*values*' -exec \
                sed -i -E -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
                    -e 's#<attr format="[^"]*"\s+(name="android:)#<attr \1#g' {} +
            # ids used as @id/x before their @+id/x: declare every @+id of this AAR up front
            ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$dir/res" | sed 's#@+id/##' | sort -u || true)
            if [ -n "$ids" ]; then
                mkdir -p "$dir/res/values"
                { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
                  for i in $ids; do echo "<item type=\"id\" name=\"$i\"/>"; done
                  echo '</resources>'; } > "$dir/res/values/predeclared_ids.xml"
            fi
        fi
    fi
    [ -f "$dir/classes.jar" ] && (cd $T/classes && unzip -q -o "../aar/$name/classes.jar")
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && (cd $T/classes && unzip -q -o "$OLDPWD/$lib"); done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
    pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | sed -E 's/package="([^"]+)"/\1/')
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
for aar in $T/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar | sed -E 's/-[0-9][0-9.]*$//')
    unzip -q -o -p "$aar" classes.jar > $T/test-libs/$name.jar
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
    --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_
# The stubs' self-signed key pair for the code's host names, and the trust store the app's JVM uses
if [ ! -f $T/stubs.jks ]; then
    keytool -genkeypair -keystore $T/stubs.jks -storepass changeit -keypass changeit -alias stubs \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.backend.example \
        -ext SAN=dns:api.backend.example,dns:chat-db.example,dns:chat-users.example,dns:realtime-db.example,dns:www.mail-server.example,dns:localhost >/dev/null 2>&1
fi
