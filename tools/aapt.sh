#!/usr/bin/env bash
# Build resources.ap_ + R.java (app + every AAR package) with Debian's aapt (v10).
# usage: aapt.sh <project basedir> <build dir>
set -euo pipefail
BASE=$1; OUT=$2
AARS=$OUT/aars
# unpack each AAR (copied by maven-dependency-plugin) into its own directory
for f in "$OUT"/aar-files/all/*.aar; do
  n=$(basename "$f" .aar)
  if [ ! -d "$AARS/$n" ] || [ "$f" -nt "$AARS/$n" ]; then
    rm -rf "$AARS/$n"; mkdir -p "$AARS/$n"; unzip -q -o "$f" -d "$AARS/$n"
  fi
done
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
RES_ARGS=(); PKGS=()
for d in "$AARS"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v10 only knows API-29 framework attributes: drop the (API 31) android:lStar attr
    grep -rl 'android:lStar' "$d/res" 2>/dev/null | xargs -r sed -i '/android:lStar/d' || true
    # aapt v10 does not know the aapt2 shorthand <id name="x"/>: rewrite as <item type="id" .../>
    grep -rlE '<id ' "$d/res" 2>/dev/null | xargs -r sed -i -E 's#<id ([^>]*)/>#<item type="id" \1/>#g' || true
    RES_ARGS+=(-S "$d/res")
  fi
done
# class path lists (unpacked classes.jar + libs/*.jar) for main and main+test AARs
cp_of() { for f in "$1"/*.aar; do n=$(basename "$f" .aar); ls "$AARS/$n"/classes.jar "$AARS/$n"/libs/*.jar 2>/dev/null || true; done | paste -sd: -; }
cp_of "$OUT/aar-files/main" > "$OUT/aar-main.classpath"
cp_of "$OUT/aar-files/all"  > "$OUT/aar-all.classpath"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx 'com.CylaTix.advdisplay' | paste -sd: -)
mkdir -p "$OUT/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_" \
  --extra-packages "$EXTRA"
# Robolectric build-system API config (read from the test class path)
mkdir -p "$OUT/generated-test-resources/com/android/tools"
cat > "$OUT/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.CylaTix.advdisplay
PROPS
