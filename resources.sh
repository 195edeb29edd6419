#!/usr/bin/env bash
# Run by pom.xml before compiling: unpacks every AAR that Maven copied to target/aars and puts its
# classes into target/classes, then links the app's and the AARs' resources with Debian's aapt into
# the R classes and a resources apk (assets and the host's ffmpeg included) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/target"
res=() packages=()
for file in aars/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    if [ -f "$aar/classes.jar" ]; then unzip -qo "$aar/classes.jar" -d classes; fi
    if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
rm -rf assets && mkdir -p assets generated-sources/r classes/com/android/tools
cp -r ../src/main/assets/. assets/
# A device build puts an ffmpeg built for the device here instead.
cp "$(command -v ffmpeg)" assets/ffmpeg
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -A assets -J generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
    "$PWD/resources.ap_" "$(cd ../src/main && pwd)/AndroidManifest.xml" belsara.fastandslow.videomaker \
    > classes/com/android/tools/test_config.properties
