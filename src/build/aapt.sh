#!/usr/bin/env bash
# The resource step, run by Maven in generate-sources (pom.xml):
# unpacks the AARs that maven-dependency-plugin copied to $OUT/aars, puts their classes on the class path,
# makes R (app and AARs) and the resource APK with Debian's aapt, and writes the file through which
# Robolectric finds the manifest and that APK.
set -euo pipefail
OUT=$1
BASE=$(cd "$(dirname "$0")/../.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$OUT/generated-sources/r
mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$GEN" "$OUT/aar"
res=(-S "$BASE/src/main/res")
packages=()
for aar in "$OUT"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$OUT/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  # Robolectric's own test AARs go on the test class path only (pom.xml: surefire's additionalClasspathElements).
  case $name in androidx.test.*) dest=$OUT/test-libs ;; *) dest=$OUT/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$dest"; fi
  done
  [ "$dest" = "$OUT/classes" ] || continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M "$BASE/src/main/AndroidManifest.xml" "${res[@]}" -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" -J "$GEN" -F "$OUT/resources.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.android.orca.cgifinance
PROPS
