#!/usr/bin/env bash
# Called by pom.xml at generate-sources: unpacks the AARs Maven copied to target/aars (their
# classes into target/classes), links the resources with aapt into R and target/classes/resources.ap_,
# and writes the file that tells Robolectric where those are.
set -euo pipefail
framework_res=$1
t=target
mkdir -p $t/aar $t/classes $t/test-libs $t/generated-sources/r $t/classes/com/android/tools
res=()
pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  rm -rf "$d"
  unzip -qo -d "$d" "$a"
  if [ -f "$d/classes.jar" ]; then unzip -qo -d $t/classes "$d/classes.jar"; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
unzip -qo -d $t/test-libs $t/test-aars/androidx.test.monitor.aar classes.jar
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework_res" -J $t/generated-sources/r -F $t/classes/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.garbera\n' \
  "$PWD/$t/classes/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $t/classes/com/android/tools/test_config.properties
