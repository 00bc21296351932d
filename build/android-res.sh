#!/usr/bin/env bash
# Maven puts no AAR on a class path, so this unpacks the AARs that maven-dependency-plugin copied
# to <build dir>/aars: their classes go to the class output, their assets are merged, and Debian's aapt
# makes R for the app and for each library package from the app's res and theirs. It also writes
# the resource package (.ap_) and the test_config.properties that Robolectric reads.
set -euo pipefail
framework=$1 t=$2
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$t/aar" "$t/assets" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/assets" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  out=$t/classes
  case $name in androidx.test*) out=$t/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$t/assets/"; fi
  if [ -d "$dir/res" ] && [ "$out" = "$t/classes" ]; then
    # aapt 1 rejects the shorthand <id name="x"/>; <item type="id" name="x"/> means the same.
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$t/assets" -I "$framework" -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.lannevo.pdftools
PROPS
