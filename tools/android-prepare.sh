#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml): puts the unpacked AARs' classes on the
# class path (target/classes, target/test-classes), makes R for the app and every library package
# with Debian's aapt, and writes the resource APK and the test_config.properties Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-res"

unpack_classes() { # $1 = unpacked AAR dir, $2 = class output
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        # unzip exits 11 when a jar has no META-INF to leave out
        [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; }
    done
    return 0
}

for kind in aar aar-test; do
    for file in "$T/$kind-files"/*.aar; do
        [ -f "$file" ] || continue
        dir="$T/$kind/$(basename "$file" .aar)"
        if [ ! -d "$dir" ] || [ "$file" -nt "$dir" ]; then
            rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$file" -d "$dir"
        fi
    done
done

res_args=()
packages=()
for dir in "$T"/aar/*/; do
    name=$(basename "$dir")
    unpack_classes "$dir" "$T/classes"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 reads resources written for aapt2 only after these edits, made on a copy.
        out="$T/aar-res/$name"
        rm -rf "$out"
        cp -r "$dir/res" "$out"
        rm -rf "$out"/*-v31 "$out"/*-v31-*
        find "$out" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
            -e 's#<attr (format="[^"]*" )(name="android:[^"]*")#<attr \2#g' \
            -e 's#<attr (name="android:[^"]*") format="[^"]*"#<attr \1#g' {} +
        find "$out" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$out")
    fi
done
for dir in "$T"/aar-test/*/; do
    [ -d "$dir" ] && unpack_classes "$dir" "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" \
    -F "$T/resources.ap_" \
    --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.welnelin.cubamessengerapp
EOF
