#!/usr/bin/env bash
# Run by maven-antrun-plugin (generate-sources): android-res.sh BASEDIR APP_PKG EXTRA_PKGS
# Explodes the AARs Maven resolved, links src/main/res + every AAR's res/ with Debian's aapt (v1),
# writes R.java for APP_PKG, EXTRA_PKGS and each AAR package with an R.txt, the resource APK,
# and Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
BASEDIR=$1 APP_PKG=$2 EXTRA_PKGS=${3:-}
T=$BASEDIR/target MANIFEST=$BASEDIR/src/main/AndroidManifest.xml APP_RES=$BASEDIR/src/main/res
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }

explode() { # <list from dependency:build-classpath> <out dir>: one folder per AAR, stale ones removed
  local list=$1 out=$2 aar n want=" "; mkdir -p "$out"
  [ -s "$list" ] && for aar in $(tr ':' ' ' < "$list"); do
    n=$(basename "$aar" .aar); want="$want$n "
    if [ ! -f "$out/$n/.unpacked" ] || [ "$aar" -nt "$out/$n/.unpacked" ]; then
      rm -rf "${out:?}/$n"; mkdir -p "$out/$n"
      if command -v unzip >/dev/null; then unzip -qo "$aar" -d "$out/$n"; else (cd "$out/$n" && jar xf "$aar"); fi
      touch "$out/$n/.unpacked"
    fi
  done
  for d in "$out"/*/; do [ -d "$d" ] || continue; case "$want" in *" $(basename "$d") "*) ;; *) rm -rf "$d";; esac; done
}
explode "$T/aars.txt" "$T/aars"; explode "$T/test-aars.txt" "$T/test-aars"
# merged class folders (antrun fills them after this script) must not keep classes of a replaced AAR
if ! cat "$T/aars.txt" "$T/test-aars.txt" 2>/dev/null | cmp -s - "$T/aar-classes.stamp"; then
  rm -rf "$T/aar-classes" "$T/test-aar-classes"; cat "$T/aars.txt" "$T/test-aars.txt" 2>/dev/null > "$T/aar-classes.stamp"
fi

# aapt v1: 'Attribute "android:alpha" has already been defined' (constraintlayout 2.x declares a format
# on android: attrs inside declare-styleable) -> drop the format there
for f in "$T"/aars/*/res/values*/*.xml; do [ -f "$f" ] &&
  sed -E -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g; s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' "$f"
done
# aapt v1 does not see an @+id declared later than an @id/x use: declare every @+id up front
mkdir -p "$T/generated-res/values"
{ echo '<resources>'; { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$APP_RES" || true; } | sed 's|@+id/||' | sort -u | sed 's|.*|  <item type="id" name="&"/>|'
  echo '</resources>'; } > "$T/generated-res/values/ids.xml"

S_ARGS=(-S "$APP_RES" -S "$T/generated-res")   # leftmost wins; AARs follow in file-name order
PKGS=$EXTRA_PKGS
for d in "$T"/aars/*/; do
  [ -n "$(ls -A "${d}res" 2>/dev/null)" ] && S_ARGS+=(-S "${d}res")
  [ -s "${d}R.txt" ] && PKGS=${PKGS:+$PKGS:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
done
A_ARGS=(); [ -d "$BASEDIR/src/main/assets" ] && A_ARGS=(-A "$BASEDIR/src/main/assets")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-crunch -M "$MANIFEST" "${S_ARGS[@]}" "${A_ARGS[@]}" -I "$FW" \
  -J "$T/generated-sources/r" --custom-package "$APP_PKG" ${PKGS:+--extra-packages "$PKGS"} -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$MANIFEST" "$T/resources.ap_" "$APP_PKG" > "$T/test-classes/com/android/tools/test_config.properties"
