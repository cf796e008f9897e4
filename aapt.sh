#!/bin/bash
# Run by exec-maven-plugin after maven-dependency-plugin copied the AARs to target/aar:
# puts the AARs' classes into target/classes, makes R.java (app + each AAR that has an R.txt)
# and the resource apk target/resources.ap_ with aapt, and tells Robolectric where that apk is.
set -euo pipefail
T=target; S=(-S src/main/res); P=
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; unzip -qo "$aar" -d "$d"; unzip -qo "$d/classes.jar" -d $T/classes
  if [ -s "$d/R.txt" ]; then P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"); fi
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml "${S[@]}" -A src/main/assets \
  -J $T/generated-sources/r --extra-packages "${P#:}" -F $T/resources.ap_
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
