#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (their classes into target/classes or
# target/test-classes), then has Debian's aapt make R and the resource package that Robolectric
# loads, for the app and for each AAR that has resources.
set -e
res=""
packages=""
for scope in main test; do
  out=target/classes
  [ "$scope" = test ] && out=target/test-classes
  mkdir -p "$out"
  for aar in $(cd target/aar/$scope 2>/dev/null && find . -name '*.aar'); do
    dir=target/aar-unpacked/$scope/${aar%.aar}
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "target/aar/$scope/$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      res="$res -S $dir/res"
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
  done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/target/resources.ap_
android_custom_package=com.talrilia.boxtv
EOF
