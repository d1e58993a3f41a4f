#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied into target/aar-*, puts their classes
# on the class path, makes every R class and the resource package with Debian's aapt, and writes
# Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

unpack() { # $1: the AAR, $2: where its classes go
    local d=$t/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    return 0
}
for a in "$t"/aar-test/*.aar; do [ -f "$a" ] && unpack "$a" "$t/test-classes"; done

# The first -S wins: the app, then the libraries that build on others, the rest after them.
res=(-S src/main/res) packages=()
for a in "$t"/aar-main/material-*.aar "$t"/aar-main/appcompat-*.aar "$t"/aar-main/exoplayer-ui-*.aar \
         $(ls "$t"/aar-main/*.aar | grep -vE '/(material|appcompat|exoplayer-ui)-[0-9]'); do
    unpack "$a" "$t/classes"
    d=$t/aar/$(basename "$a" .aar)
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.brabenia.mubasher
PROPS
