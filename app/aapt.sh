#!/usr/bin/env bash
# aapt.sh <repository root> <app target dir>
# Debian's aapt (v1) compiles src/main/res with every library's res/ into the resource apk that Robolectric reads,
# and writes R for the app (also as com.cyc.walker.R) and for each library. aapt v1 refuses a few forms that newer
# tools take; they are rewritten on copies (res/navigation -> res/xml, <id> items, format= on android: attrs,
# forward @id/ references).
set -euo pipefail
root=$1
target=$2
libs=$root/android-libs/target
work=$target/aapt
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

cp -r "$root/src/main/res" "$work/app"
if [ -d "$work/app/navigation" ]; then
  mkdir -p "$work/app/xml"
  mv "$work/app/navigation"/* "$work/app/xml/"
  rmdir "$work/app/navigation"
fi
resdirs=(-S "$work/app")
packages=com.cyc.walker
for aar in "$libs"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$libs/aar/$name
  [ -s "$dir/R.txt" ] || continue
  packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -d "$dir/res" ] || continue
  cp -r "$dir/res" "$work/$name"
  resdirs+=(-S "$work/$name")
done
find "$work" -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's/@navigation\//@xml\//g' \
  -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
  -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
  -e 's/(<attr) format="[^"]*" (name="android:[^"]*")/\1 \2/g'
find "$work" -path '*/layout*/*.xml' -print0 | xargs -0 sed -i -E 's/"@id\//"@+id\//g'

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${resdirs[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_" --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=step.counter.smart.walk.android
PROPS
