#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to TARGET/aar (classes into TARGET/classes)
# and runs Debian's aapt over the app's res and each AAR's res: R.java for every package and
# TARGET/resources.ap_, which Robolectric reads through test_config.properties.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/aapt"
res=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*/*.aar; do
  dir=$(dirname "$aar")/unpacked
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  stamp="$target/classes/META-INF/aar-$(basename "$aar")"
  if [ ! -f "$stamp" ]; then
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    mkdir -p "$target/classes/META-INF" && touch "$stamp"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  --extra-packages "$extra" -I "$framework" \
  -J "$target/generated-sources/aapt" -F "$target/resources.ap_"
