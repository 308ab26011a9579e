#!/usr/bin/env bash
# Links the app's resources with those of the AARs (unpacked by android-libs) against Debian's
# framework-res.apk into target/resources.ap_, which Robolectric loads (named in
# com/android/tools/test_config.properties), and writes the R classes: each AAR's package gets the
# symbols of its own R.txt, each of the app's packages the symbols its code names, all with the
# ids of the linked whole (as Android's build does for libraries).
set -euo pipefail
root=$1 t=$2
libs="$root/android-libs/target"
gen="$t/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen" "$t/classes/com/android/tools" "$t/rtxt"
res=(-S "$root/src/main/res")
for d in "$libs"/aar-res/*; do res+=(-S "$d"); done
aapt package -f -m -J "$t/rtxt" --auto-add-overlay --no-crunch --no-version-vectors -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --output-text-symbols "$t/rtxt" -F "$t/resources.ap_"
echo "android_resource_apk=$t/resources.ap_" > "$t/classes/com/android/tools/test_config.properties"

# R.java for package $1 from the symbols (lines "type name") on standard input.
write_r() {
  local dir="$gen/${1//.//}"
  mkdir -p "$dir"
  awk -v pkg="$1" 'NR == FNR { want[$1 " " $2] = 1; next }
    ($2 " " $3) in want || ($2 == "styleable" && ("styleable " $3) in want) {
      line = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", line)
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " line ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
      for (type in body) print "  public static final class " type " {\n" body[type] "  }"
      print "}" }' - "$t/rtxt/R.txt" > "$dir/R.java"
}
used=$(grep -rhoE '\bR\.[a-z]+\.[A-Za-z0-9_]+' "$root/src/main/java" "$root/stubs/java" 2>/dev/null \
  | awk -F. '{print $2 " " $3}' | sort -u)
for pkg in com.lanbezo com.brirafen.admin com.solbelix.libviewframe com.solbelix.libbasic com.brirafen.dynetlib; do
  echo "$used" | write_r "$pkg"
done
for d in "$libs"/aar-unpacked/*; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  awk '{ print $2 " " $3 }' "$d/R.txt" | write_r "$pkg"
done
