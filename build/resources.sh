#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar and puts their classes into target/classes, on
# the compile and test class paths. Then links the app's resources with those of its libraries
# (the AARs and Capacitor's from npm) through Debian's aapt, as Android's build would merge them: R for the app
# and for each library package, the resource package and merged assets that Robolectric loads.
set -euo pipefail
target=$1
root=$(cd "$target/.." && pwd)
capacitor=$root/node_modules/@capacitor/android/capacitor/src/main
rm -rf "$target/aar-unpacked" "$target/assets" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/assets" "$target/generated-sources/r" "$target/classes/com/android/tools"
for file in "$target"/aar/*.aar; do
  dir=$target/aar-unpacked/$(basename "$file" .aar)
  unzip -q -o "$file" classes.jar R.txt AndroidManifest.xml 'res/*' -d "$dir" || true
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/classes" || true; fi
done
res=(-S "$root/src/main/res" -S "$capacitor/res")
packages=(com.getcapacitor.android)
for aar in "$target"/aar-unpacked/*/; do
  if [ -d "$aar/res" ]; then
    # This aapt cannot link androidx.core's android:lStar, so the build's copy drops it, and it
    # reads an id only in its older form <item type="id">.
    { grep -rl 'android:lStar' "$aar/res" || true; } | xargs -r sed -i '/android:lStar/d'
    { grep -rl '<id name=' "$aar/res" || true; } | xargs -r sed -i 's/<id name=\("[^"]*"\)/<item type="id" name=\1/'
    res+=(-S "$aar/res")
  fi
  if [ -s "$aar/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
cp -r "$root/src/main/assets/." "$capacitor/assets/." "$target/assets/"
# This aapt's framework predates the microphone service type; Robolectric reads the manifest itself.
sed 's/ *android:foregroundServiceType="[^"]*"//' "$root/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$target/AndroidManifest.xml" "${res[@]}" -A "$target/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.solroto.mobile
PROPS
