#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes into target/classes, the test
# ones into target/test-classes), runs Debian's aapt once over the app's and the AARs' resources
# (R for every package, the resource APK) and writes the config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets
rm -rf $T/aar
res_args=()
packages=()
for scope in compile test; do
    [ -d $T/aars/$scope ] || continue
    dest=$T/classes
    [ $scope = test ] && dest=$T/test-classes
    for aar in $T/aars/$scope/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$T/aar/$name
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d $dest
        done
        [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
        if [ $scope = compile ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I $FRAMEWORK --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=prideno.com.flapprototipo
EOF
