#!/usr/bin/env bash
# Android build steps Maven lacks: puts each AAR's classes on the class path (target/libclasses,
# copied into target/classes), links the resources with Debian's aapt (R.java for the app and
# each library package, plus the resource package Robolectric reads) and writes Robolectric's
# test_config.properties. Run by Maven at generate-sources, after Maven has written the class path.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
T=$ROOT/target
cd "$T"
mkdir -p libclasses classes generated-sources/r test-classes/com/android/tools

# unpack each AAR of the class path once
tr ':' '\n' < deps-cp.txt | grep '\.aar$' | while read -r file; do
  dir=aar/$(basename "$file" .aar)
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$file" -d "$dir"; }
done

res_args=()
packages=com.telriro.premiumhelper
for aar in aar/*/; do
  aar=${aar%/}
  if [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.classes-done" ]; then
    unzip -qo "$aar/classes.jar" -d libclasses -x 'META-INF/*'
    touch "$aar/.classes-done"
  fi
  [ -d "$aar/res" ] || continue
  if [ ! -f "$aar/.res-done" ]; then
    # aapt 1 rejects some newer syntax: apply the rewrites the notes list
    rm -rf "$aar"/res/*-v3[0-9]* "$aar"/res/*-v3[0-9]
    find "$aar/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="m3_fab_corner_size">30%</dimen>#<item type="dimen" format="fraction" name="m3_fab_corner_size">30%</item>#' {} +
    find "$aar/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    touch "$aar/.res-done"
  fi
  res_args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
cp -ru libclasses/. classes/

echo "$T/libclasses:$(grep -o '[^:]*' deps-cp.txt | grep -v '\.aar$' | paste -sd:)" > cp.txt

assets=()
[ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -I "$FRAMEWORK" -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${res_args[@]}" --extra-packages "$packages" \
  "${assets[@]}" -J generated-sources/r -F resources.ap_

cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=br.com.jalsavex.photo.text
PROPS
