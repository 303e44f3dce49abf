#!/usr/bin/env bash
# Puts the AARs that maven-dependency-plugin copied to TARGET/aars on the class path (their classes go to
# TARGET/classes) and runs Debian's aapt over src/main/res and the AARs' res folders, which writes R.java.
set -euo pipefail
target=$1
out=$target/aar-unpacked
mkdir -p "$out" "$target/classes" "$target/generated-sources/r"
res=()
pkgs=()
for aar in "$target"/aars/*.aar; do
  dir=$out/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/app.ap_"
