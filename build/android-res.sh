#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (run by the pom at generate-sources):
# the AARs' classes.jar into target/classes (the test AARs' into target/test-classes), R.java and
# target/res.apk from our res/ and the AARs' res/ (Debian's aapt2 against the API 29
# framework-res), the embla_carousel script from the npm package embla-carousel, and
# Robolectric's test_config.properties. Usage: android-res.sh [build dir] [assets dir]
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=${1:-$base/target}
# Robolectric reads the assets from res.apk: the tests' own, or the example's.
assets=${2:-$base/src/test/assets}
mkdir -p "$t/classes" "$t/test-classes/com/android/tools"

write_test_config() {
  cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/res.apk
android_merged_assets=$assets
android_custom_package=io.adrop.ads
EOF
}

# Nothing to redo while res.apk is newer than our resources, the manifest and the AARs.
if [ -f "$t/res.apk" ] && [ -z "$(find build/android-res.sh src/main/res src/test/res src/main/AndroidManifest.xml "$assets" "$t/aars" "$t/test-aars" -newer "$t/res.apk" | head -1)" ]; then
  write_test_config
  exit 0
fi

rm -rf "$t/aar" "$t/res-flat" "$t/res-main" "$t/generated-sources/r"
mkdir -p "$t/aar/test" "$t/res-flat" "$t/generated-sources/r"

packages=()
links=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    rm -rf "$dir"/res/*-v3[1-9]* "$dir"/res/*-v3[1-9]
    aapt2 compile --dir "$dir/res" -o "$t/res-flat/$name.zip"
    links+=(-R "$t/res-flat/$name.zip")
  fi
done

# The test AARs' classes (Robolectric's androidx.test) go on the test classpath only.
for aar in "$t"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  unzip -q -o -j "$aar" classes.jar -d "$t/aar/test" && unzip -q -o "$t/aar/test/classes.jar" -d "$t/test-classes" -x 'META-INF/MANIFEST.MF'
done

# Our own resources, with the Embla Carousel UMD build as raw/embla_carousel.
cp -r src/main/res "$t/res-main"
mkdir -p "$t/res-main/raw" "$t/npm"
if [ ! -f "$t/npm/package/embla-carousel.umd.js" ]; then
  (cd "$t/npm" && npm pack --silent embla-carousel@8.6.0 >/dev/null && tar xzf embla-carousel-8.6.0.tgz)
fi
cp "$t/npm/package/embla-carousel.umd.js" "$t/res-main/raw/embla_carousel.js"
aapt2 compile --dir "$t/res-main" -o "$t/res-flat/main.zip"

# The tests' app resources (src/test/res) overlay ours, as an app's own res does.
tests=()
if [ "$assets" = "$base/src/test/assets" ] && [ -d src/test/res ]; then
  aapt2 compile --dir src/test/res -o "$t/res-flat/test.zip"
  tests=(-R "$t/res-flat/test.zip")
fi

extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$t/res.apk" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --auto-add-overlay -A "$assets" \
  --java "$t/generated-sources/r" --extra-packages "$extra" \
  "$t/res-flat/main.zip" "${links[@]}" "${tests[@]}"
write_test_config
