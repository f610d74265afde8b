#!/usr/bin/env bash
# Unpacks the AARs Maven copied (target/aars, target/test-aars) onto the class paths and runs Debian's aapt
# to make R for com.galtato.feature and every library, plus the packaged resources Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/exploded" "$T/generated-sources/r"
mkdir -p "$T/exploded" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=(); packages=()
explode() {  # $1 aar, $2 class output folder
  local dir="$T/exploded/$(echo "${1#$T/}" | tr / _)"
  mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qqo "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  local pkg; pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  return 0
}
while IFS= read -r -d '' aar; do explode "$aar" "$T/classes"; done < <(find "$T/aars" -name '*.aar' -print0 | sort -z)
while IFS= read -r -d '' aar; do explode "$aar" "$T/test-classes"; done < <(find "$T/test-aars" -name '*.aar' -print0 2>/dev/null | sort -z)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.galtato.feature
PROPS
