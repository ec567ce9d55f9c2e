#!/usr/bin/env bash
# Prepares AAR dependencies and compiles Android resources with Debian's aapt (aapt1).
# Called by Maven (exec-maven-plugin, phase generate-sources) from ${basedir}:
#   bash android-res.sh <build-dir> <extra-app-packages (colon-separated, may be empty)>
# Outputs: <build-dir>/classes (classes of every runtime AAR), <build-dir>/test-classes (test-only AARs),
#          <build-dir>/generated-sources/r/**/R.java, <build-dir>/resources.ap_ (loaded by Robolectric),
#          <build-dir>/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BUILD=$(realpath -m "${1:-target}")
EXTRA_APP_PACKAGES=${2:-}
BASE=$(pwd)
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

# Skip when nothing changed since the last run.
STAMP=$BUILD/android-res.stamp
if [ -f "$STAMP" ] && [ -f "$BUILD/test-classes/com/android/tools/test_config.properties" ] && [ -z "$(find "$MANIFEST" "$APP_RES" "$APP_ASSETS" "$BUILD/aar-files" "$BUILD/test-aar-files" "$0" -newer "$STAMP" -print -quit 2>/dev/null)" ]; then
  echo "android-res.sh: up to date"; exit 0
fi

LIBS=$BUILD/aars
EXTRA_RES=$BUILD/aapt1-ids
GEN=$BUILD/generated-sources/r
rm -rf "$LIBS" "$EXTRA_RES" "$GEN"
mkdir -p "$LIBS" "$EXTRA_RES/values" "$GEN" "$BUILD/classes" "$BUILD/test-classes"

res_args=()
packages=()
for aar in "$BUILD"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$LIBS/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$BUILD/classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt1 does not understand <id name="x"/> nor a format on android: attrs in declare-styleable,
    # and takes a unitless <dimen> (a float, e.g. MaterialDrawer's alpha) only as a float-format item
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<dimen name="\([^"]*\)">\([-0-9.]*\)</dimen>#<item name="\1" type="dimen" format="float">\2</item>#g' \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
      -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

for aar in "$BUILD"/test-aar-files/*.aar; do
  name=$(basename "$aar")
  if [ -e "$BUILD/aar-files/$name" ]; then continue; fi
  tmp=$BUILD/test-aars/${name%.aar}
  rm -rf "$tmp"; mkdir -p "$tmp"; unzip -qo "$aar" -d "$tmp"
  for jar in "$tmp/classes.jar" "$tmp"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$BUILD/test-classes"; fi
  done
done
rm -f "$BUILD/classes/META-INF/MANIFEST.MF" "$BUILD/test-classes/META-INF/MANIFEST.MF"

# aapt1 wants every id declared before a layout uses it: declare all library ids up front
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$LIBS"/*/res 2>/dev/null | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$EXTRA_RES/values/ids.xml"

extra=$(IFS=:; echo "${packages[*]}")
if [ -n "$EXTRA_APP_PACKAGES" ]; then extra="$EXTRA_APP_PACKAGES:$extra"; fi
asset_args=()
if [ -d "$APP_ASSETS" ]; then asset_args=(-A "$APP_ASSETS"); fi

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  -S "$APP_RES" "${res_args[@]}" -S "$EXTRA_RES" "${asset_args[@]}" \
  --extra-packages "$extra" -J "$GEN" -F "$BUILD/resources.ap_"

app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)
mkdir -p "$BUILD/test-classes/com/android/tools"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$BUILD/resources.ap_
android_custom_package=$app_package
PROPS
touch "$STAMP"
echo "android-res.sh: ${#packages[@]} AARs with resources; R generated for $app_package:$extra"
