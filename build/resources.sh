#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/ and runs aapt to make R and the resource apk.
# Usage: bash build/resources.sh FRAMEWORK_RES_APK   (run from the project root)
set -euo pipefail
framework=$1
t=target
mkdir -p $t/classes $t/test-aar-classes $t/aar $t/assets $t/generated-sources/r

unpack() { # aar, classes folder
  local dir=$t/aar/$(basename "$1" .aar)
  [ -d "$dir" ] || unzip -q -n "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -n "$jar" -x 'META-INF/*' -d "$2"
  done
  [ -d "$dir/assets" ] && cp -rn "$dir/assets/." $t/assets/
  return 0
}
for aar in $t/aars/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/test-aars/*.aar; do unpack "$aar" $t/test-aar-classes; done
[ -d src/main/assets ] && cp -rn src/main/assets/. $t/assets/

if [ -f $t/resources.ap_ ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml $t/aars -newer $t/resources.ap_ 2>/dev/null)" ]; then
  exit 0
fi
res=(-S src/main/res)
for aar in $t/aars/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
  -A $t/assets \
  --extra-packages android.support.v7.appcompat:com.beardedhen.androidbootstrap:com.github.gcacace.signaturepad \
  -J $t/generated-sources/r -F $t/resources.ap_
