#!/bin/bash
# Unpacks the support-library AARs' classes into target/classes and makes R and the compiled
# resources with Debian's aapt; writes the config that Robolectric reads for its resource mode.
set -e
mkdir -p target/generated-sources/r target/classes/com/android/tools
(cd target/aar && for a in *.aar; do unzip -o -q "$a" classes.jar && mv classes.jar "${a%.aar}.jar"; done)
for j in viewpager customview support-compat support-core-utils; do (cd target/classes && unzip -o -q ../aar/$j.jar -x 'META-INF/*'); done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.syvero.toon\n' \
  "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/classes/com/android/tools/test_config.properties
