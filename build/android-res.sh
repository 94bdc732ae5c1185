#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied (classes into the build's classes, resources beside
# them) and runs Debian's aapt once over the app's and the AARs' resources: R sources, the .ap_
# file and Robolectric's test_config.properties.
set -euo pipefail
aars=$1 target=$2 root=$(pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/unpacked"
res=(-S src/main/res) packages=()
for aar in "$aars"/*.aar; do
    dir="$target/unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' >/dev/null
    [ -d "$dir/res" ] || continue
    # aapt 1 does not know the <id name="..."/> tag
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --min-sdk-version 21 \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/app.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=ps.bitcoinmininglite.app
PROPS
