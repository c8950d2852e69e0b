#!/usr/bin/env bash
# Links the app's res/ with the res/ of every AAR into one resource apk (target/res.apk) with Debian's aapt2,
# makes R for the app's packages and each library package, and writes Robolectric's test_config.properties.
# Usage: link-resources.sh <src/main> <aars/target/aars> <app/target>
set -euo pipefail
main=$(cd "$1" && pwd); aars=$(cd "$2" && pwd); out=$3
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/flat" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
libs=() pkgs=(bundle mlib net.talrolor.calldoctors)
for d in "$aars"/*/; do
  name=$(basename "$d")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ] || continue
  [ -f "$out/flat/$name.zip" ] || aapt2 compile --dir "$d/res" -o "$out/flat/$name.zip"
  libs+=(-R "$out/flat/$name.zip")
done
rm -f "$out/flat/app.zip"
aapt2 compile --dir "$main/res" -o "$out/flat/app.zip"
assets=(); [ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt2 link -o "$out/res.apk" -I "$fw" --manifest "$main/AndroidManifest.xml" --auto-add-overlay \
  --java "$out/generated-sources/r" --custom-package net.talrolor.xmap \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  "${assets[@]}" "${libs[@]}" -R "$out/flat/app.zip"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$out/res.apk
android_merged_assets=$main/assets
android_custom_package=net.talrolor.xmap
PROPS
echo "aapt2: linked $main/res and $(( ${#libs[@]} / 2 )) library res into $out/res.apk"
