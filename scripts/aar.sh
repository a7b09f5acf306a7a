#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven resolved into the class folders and runs aapt once
# over the app's resources and every AAR's resources (R classes and the resources apk).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/aapt $T/aapt $T/test-classes/com/android/tools
{ tr ':' '\n' < $T/aar/main.txt; echo; } | sed '/^$/d' > $T/aar/main.lst
{ tr ':' '\n' < $T/aar/test.txt; echo; } | sed '/^$/d' | grep -vxF -f $T/aar/main.lst > $T/aar/test.lst || true
res=() pkgs=()
unpack() { # aar, class folder
    local d=$T/aar/x/$(echo "${1#$HOME/.m2/repository/}" | tr / _)
    if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$1" -d "$d"; fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qqo "$j" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || true
    done
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
}
while read -r a; do unpack "$a" $T/classes; done < $T/aar/main.lst
while read -r a; do unpack "$a" $T/test-classes; done < $T/aar/test.lst
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -S scripts/res-fix -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/aapt --extra-packages "$extra" -F $T/aapt/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/aapt/resources.ap_
android_custom_package=ua.tormero.taxiclient
P
