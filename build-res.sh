#!/usr/bin/env bash
# Run by the Maven build (generate-sources), after copy-dependencies has put the AARs in
# target/aar (the app's) and target/aar-test (the tests'). It unpacks each AAR, adds its classes
# to target/classes or target/test-classes, and runs Debian's aapt over the app's and the AARs'
# resources: R goes to target/generated-sources/r and the resource package to target/resources.ap_,
# which Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
top=$(pwd)
target="$top/target"
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # folder of AARs, folder for their classes
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd "$2" && jar xf "$dir/classes.jar")
        fi
    done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

res=()
packages=()
for dir in "$target"/aar/*/; do
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
    fi
done

mkdir -p "$target/generated-sources/r" src/main/assets
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$target/resources.ap_" "$top/src/main/AndroidManifest.xml" \
    > "$target/test-classes/com/android/tools/test_config.properties"
