#!/usr/bin/env bash
# Links the app's resources with those of the AARs (unpacked by android-libs) against Debian's
# framework-res.apk: R.java for the app's packages and each AAR's package, and target/resources.ap_,
# which Robolectric loads (named in com/android/tools/test_config.properties).
set -euo pipefail
root=$1 t=$2
libs="$root/android-libs/target"
gen="$t/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen" "$t/classes/com/android/tools"
res=(-S "$root/src/main/res")
for d in "$libs"/aar-res/*; do res+=(-S "$d"); done
pkgs=$( (echo com.brirafen.admin com.solbelix.libviewframe com.solbelix.libbasic com.brirafen.dynetlib; cat "$libs/aar-packages.txt") | tr ' \n' '::' | sed 's/:*$//')
aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$pkgs" -F "$t/resources.ap_"
echo "android_resource_apk=$t/resources.ap_" > "$t/classes/com/android/tools/test_config.properties"
