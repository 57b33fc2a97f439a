#!/bin/bash
# Links the app's resources with those of the unpacked AARs (../libs/target/aar) using Debian's aapt:
# writes R.java for every package, BuildConfig.java, target/resources.ap_, the merged assets, and the
# test_config.properties through which Robolectric finds them.
set -e
cd "$(dirname "$0")"
gen=target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen/com/garnodex/mytailor" target/assets target/test-classes/com/android/tools
res_args=(-S src/main/res)
packages=com.tailor.mytailor
for aar in ../libs/target/aar/*/; do
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
    [ -d "$aar/assets" ] && cp -r "$aar/assets/." target/assets/
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -A target/assets -J "$gen" -F target/resources.ap_
cat > "$gen/com/garnodex/mytailor/BuildConfig.java" <<JAVA
package com.garnodex.mytailor;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
JAVA
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_merged_assets=$PWD/target/assets
android_custom_package=com.garnodex.mytailor
PROPS
