#!/bin/sh
# Unpacks the AARs' classes and resources, and makes R and the resource table with Debian's aapt.
set -e
cd "$(dirname "$0")"
out=target/classes; mkdir -p $out
S=""; P="com.pellerex.algoa:pellerex.transportapi:pellerex.routethink:com.instabug.library"
for a in target/aar/*.aar; do
  n=$(basename "$a" .aar)
  mkdir -p "target/aar/x/$n"
  unzip -q -o -d "target/aar/x/$n" "$a" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true
  [ -f "target/aar/x/$n/classes.jar" ] && (cd $out && unzip -q -o "../aar/x/$n/classes.jar")
  if [ -d "target/aar/x/$n/res" ]; then
    S="$S -S target/aar/x/$n/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "target/aar/x/$n/AndroidManifest.xml" | head -n 1)"
  fi
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$P"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.pellerex.kobold\n' \
  "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
