#!/usr/bin/env bash
# Makes R (target/generated-sources/r) and the resource package Robolectric loads (target/resources.ap_)
# from src/main/res and the res/ of every unpacked AAR, and writes Robolectric's test_config.properties.
set -euo pipefail
aar=$1; framework=$2; target=${3:-target}
src=$(cd .. && pwd)/src/main
out=$target/generated-sources/r
mkdir -p "$out" "$target/test-classes/com/android/tools"
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
res=(); pkgs=(com.lorriren.xaid com.dalvalia.cwy.wechat com.dalvalia.getui.embed com.ralvalor.watermarklibrary com.meldavik.live)
for d in "$aar"/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(manifest_package "$d/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$src/assets" ] && assets=(-A "$src/assets")
aapt package -f -m --auto-add-overlay -M "$src/AndroidManifest.xml" -S "$src/res" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$out" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$src/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$(manifest_package "$src/AndroidManifest.xml")
PROPS
