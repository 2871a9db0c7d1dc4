#!/usr/bin/env bash
# Build step run by Maven: unpacks the AAR dependencies (Maven puts none on a class path), runs
# Debian's aapt to make the R classes and the resource apk, and for the tests writes the
# configuration Robolectric reads.  Usage: android.sh main|test
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mode=$1
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 aar folder, $2 class output folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
        rm -f "$2/META-INF/MANIFEST.MF"
        echo "$dir"
    done
}

if [ "$mode" = main ]; then
    mkdir -p $target/classes $target/generated-sources/r $target/android
    res=(-S src/main/res) packages=com.alvara.library
    for dir in $(unpack $target/aar/main $target/classes); do
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    done
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
        "${res[@]}" --extra-packages "$packages" \
        -J $target/generated-sources/r -F $target/android/resources.ap_
else
    mkdir -p $target/test-classes/com/android/tools
    unpack $target/aar/test $target/test-classes > /dev/null
    cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/android/resources.ap_
android_custom_package=com.alvara.zhenhuan
PROPS
fi
