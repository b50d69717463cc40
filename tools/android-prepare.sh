#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (after maven-dependency-plugin copied every AAR
# file into target/aar/{main,test}/ during initialize; step 0 unzips them).
#  1. classes.jar (+ libs/*.jar) of each AAR -> target/classes (main) or target/test-classes (test)
#     so that kotlinc, javac and surefire see them (Maven itself puts no AAR on a class path).
#  2. aapt (Debian, v1) links src/main/res + every AAR's res against API 29 framework-res.apk:
#     R.java for the app and for every library package (--extra-packages), and target/resources.ap_.
#  3. com/android/tools/test_config.properties for Robolectric (binary resources mode).
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_PKG=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# unzip is not on every machine image; the JDK's jar tool always is
extract() { # extract ZIP DESTDIR
  if [ -z "${NO_UNZIP:-}" ] && command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else mkdir -p "$2"; (cd "$2" && jar xf "$1"); fi
}

CLASSES=$TARGET/classes; TEST_CLASSES=$TARGET/test-classes
GEN=$TARGET/generated-sources/r; RES_WORK=$TARGET/aar-res
mkdir -p "$CLASSES" "$TEST_CLASSES" "$GEN" "$RES_WORK"

# --- 0. unzip the AAR files copied by maven-dependency-plugin ------------------------------
for kind in main test; do
  for f in "$TARGET"/aar/$kind/*.aar; do
    [ -f "$f" ] || continue
    d=${f%.aar}
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; extract "$f" "$d"; rm -rf "$d/jni"
    fi
  done
done

# --- 1. AAR classes -------------------------------------------------------------------------
stamp=$TARGET/aar/.classes-extracted
if [ ! -f "$stamp" ] || [ -n "$(find "$TARGET/aar" -maxdepth 2 -newer "$stamp" -print -quit)" ]; then
  for kind in main test; do
    dest=$CLASSES; [ $kind = test ] && dest=$TEST_CLASSES
    for aar in "$TARGET"/aar/$kind/*/; do
      [ -d "$aar" ] || continue
      for j in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$j" ] || continue
        extract "$j" "$dest"
      done
    done
    rm -rf "$dest/module-info.class" "$dest/META-INF/versions" "$dest/META-INF/MANIFEST.MF"
  done
  touch "$stamp"
fi
# flexible-adapter's AARs are Java 21 class files that use nothing past Java 17: javac 17 and
# a Java 17 test JVM read them once their version says 61 (a class using a later feature stops it)
python3 - "$CLASSES" <<'PY'
import os, sys
for d, _, fs in os.walk(sys.argv[1]):
    for f in fs:
        if f.endswith('.class'):
            with open(os.path.join(d, f), 'r+b') as c:
                head = c.read(8)
                if int.from_bytes(head[6:8], 'big') > 61:
                    if b'java/lang/runtime/' in c.read():
                        sys.exit(f'{d}/{f}: uses Java features past 17')
                    c.seek(6); c.write((61).to_bytes(2, 'big'))
PY

# --- 2. resources -----------------------------------------------------------------------------
# Library res is copied and filtered for aapt v1 (API 29 attributes, no aapt2 syntax): aapt1-filter.py.
res_args=(); pkgs=()
# aapt v1: the first -S wins over later ones, so the app's res comes first
[ -d "$BASEDIR/src/main/res" ] && res_args+=(-S "$BASEDIR/src/main/res")
for aar in "$TARGET"/aar/main/*/; do
  name=$(basename "$aar")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    out=$RES_WORK/$name
    if [ ! -d "$out" ] || [ "$aar/res" -nt "$out" ]; then
      rm -rf "$out"; cp -r "$aar/res" "$out"
      python3 "$BASEDIR/tools/aapt1-filter.py" "$out"
    fi
    res_args+=(-S "$out")
  fi
  # every library whose R.txt is not empty gets an R class in its own package
  if [ -s "$aar/R.txt" ] && [ -f "$aar/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
  fi
done
pkgs+=(code com.telriro.premiumhelper de.blinkt.openvpn com.microsoft.aad.adal)   # code.R (18 files) and the R of in-tree libraries: the same resources as com.belreren.R
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

assets=(); [ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f --auto-add-overlay --no-version-vectors \
  --min-sdk-version 23 --target-sdk-version 34 \
  -M "$BASEDIR/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" --custom-package "$APP_PKG" ${extra:+--extra-packages "$extra"} \
  -m -J "$GEN" -F "$TARGET/resources.ap_"

# --- 3. Robolectric build-system properties -------------------------------------------------
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_merged_resources=$BASEDIR/src/main/res
android_merged_assets=$BASEDIR/src/main/assets
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-prepare: $(echo "$extra" | tr ':' '\n' | grep -c .) library R packages, $(find "$GEN" -name R.java | wc -l) R.java, resources.ap_ $(stat -c %s "$TARGET/resources.ap_") bytes"
