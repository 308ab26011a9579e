#!/usr/bin/env bash
# Unpacks each AAR copied to $1/aars: its classes into $1/classes, its resources into
# $1/aar-res/<name>, and its package name into $1/aar-packages.txt (for aapt's --extra-packages).
set -euo pipefail
t=$1
rm -rf "$t/aar-res"; mkdir -p "$t/classes" "$t/aar-res"
: > "$t/aar-packages.txt"
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  work="$t/aar-unpacked/$name"
  rm -rf "$work"; mkdir -p "$work"
  unzip -q -o "$aar" -d "$work"
  [ -f "$work/classes.jar" ] && unzip -q -o "$work/classes.jar" -d "$t/classes"
  for j in "$work"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"; done
  # the old support library's resources clash with androidx.core's; only its classes are needed
  case "$name" in com.android.support.*) continue;; esac
  if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
    rm -rf "$t/aar-res/$name"; cp -r "$work/res" "$t/aar-res/$name"
    # aapt 1 does not read these forms of values
    find "$t/aar-res/$name" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1 >> "$t/aar-packages.txt"
  fi
done
