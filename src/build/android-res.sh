#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go into
# target/classes, their res/ to aapt. aapt then makes R for the app and for each AAR's package
# (--extra-packages)
# and packs the resources that Robolectric reads (src/test/resources/.../test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/../.."
t=target
mkdir -p $t/classes $t/generated-sources/r
# stubs/res (the build used here) overrides the app's resources: aapt takes the first -S that has one.
res=()
[ -d stubs/res ] && res+=(-S stubs/res)
res+=(-S src/main/res)
pkgs=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  name=${name%-[0-9]*}
  dir=$t/aars/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case $name in   # Robolectric's own AARs go on the test class path only (surefire's)
    monitor|espresso-idling-resource) unzip -qo "$dir/classes.jar" -d $t/test-aar-classes; continue ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  ${extra:+--extra-packages "$extra"} -F $t/resources.ap_
# The app's Manifest class (its permission names) is in the source tree already.
rm -f $t/generated-sources/r/com/pridelio/maddj/Manifest.java
