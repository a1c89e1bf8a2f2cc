#!/usr/bin/env bash
# Makes R and resources.ap_ from src/main/res with Debian's aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/../.."
OUT="${1:-target}"
mkdir -p "$OUT/generated-sources/r" "$OUT/res" "$OUT/test-classes/com/android/tools"
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m -J "$OUT/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$OUT/res/resources.ap_"
{
  echo "android_merged_manifest=src/main/AndroidManifest.xml"
  echo "android_resource_apk=$OUT/res/resources.ap_"
  if [ -d src/main/assets ]; then echo "android_merged_assets=src/main/assets"; fi
} > "$OUT/test-classes/com/android/tools/test_config.properties"
