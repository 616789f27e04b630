#!/bin/sh
# Unpacks the AAR dependencies onto the class paths, makes R and the resource apk with Debian's
# aapt, and writes the config that tells Robolectric where the manifest and resources are.
set -e
gen="$1"
base=$(cd "$(dirname "$0")" && pwd)
target="$base/target"
mkdir -p "$gen" "$target/aar/unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/android"
resdirs=""
packages=""
for kind in main test; do
    [ -d "$target/aar/$kind" ] || continue
    [ "$kind" = main ] && out="$target/classes" || out="$target/test-classes"
    for aar in "$target/aar/$kind"/*.aar; do
        dir="$target/aar/unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
        if [ "$kind" = main ]; then
            [ -d "$dir/res" ] && resdirs="$resdirs -S $dir/res"
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            [ -n "$pkg" ] && packages="${packages:+$packages:}$pkg"
        fi
    done
done
manifest="$base/src/main/AndroidManifest.xml"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M "$manifest" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    -F "$target/android/resources.ap_" -S "$base/src/main/res" $resdirs \
    --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/android/resources.ap_
android_custom_package=com.brasadex.android.edge.pro
EOF
