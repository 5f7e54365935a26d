#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks the AARs onto the class paths and packages the
# app's resources with Debian's aapt into resources.ap_, the table Robolectric reads.
# Usage: android-resources.sh <build directory>
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
manifest=${MANIFEST:-$root/src/main/AndroidManifest.xml}
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

# Each AAR: unpacked once into its folder; classes.jar and libs/*.jar into the given class folder.
unpack() {
  local d=$1 classes=$2
  if [ ! -f "$d/.unpacked" ]; then
    unzip -qo "$d"/*.aar -d "$d"
    for v in "$d"/res/values*/*.xml; do
      [ -f "$v" ] || continue
      # aapt 10 reads neither form: a bare <id/> and the newer android:lStar attribute.
      sed -i -E 's|<id name="([^"]+)"\s*/>|<item name="\1" type="id"/>|g;
                 s|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' "$v"
    done
    touch "$d/.unpacked"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$classes"
  done
  return 0
}
for d in "$out"/aar/*-aar; do unpack "$d" "$out/classes"; done
for d in "$out"/test-aar/*-aar; do
  [ -d "$out/aar/$(basename "$d")" ] || unpack "$d" "$out/test-classes"
done

# The libraries whose R is not empty get their R from the same table.
res=(-S "$root/src/main/res")
packages=()
for d in "$out"/aar/*-aar; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]:1}")

# aapt 10 knows the attributes of API 29 at most: they are left out of the copy it reads.
sed -E 's/android:(enableOnBackInvokedCallback|usesPermissionFlags|dataExtractionRules|localeConfig)="[^"]*"//g' \
  "$manifest" > "$out/AndroidManifest.xml"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$out/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --custom-package "${packages[0]}" --extra-packages "$extra" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$out/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.dordetec.m7citizensecurity
PROPS
