#!/usr/bin/env bash
# Unpacks the AARs that the build copied to target/aar (their classes onto the class paths) and
# makes R and the resource apk with Debian's aapt. Called by the pom at generate-sources.
set -euo pipefail
base=$1 target=$2
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for f in "$aar"/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && unzip -q -o "$f" -d "$d"
  case $(basename "$d") in
    androidx.test.*) out=$target/test-classes ;;
    *) out=$target/classes ;;
  esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -J "$target/generated-sources/r" -F "$target/res.ap_" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" -S "$aar/com.android.support.appcompat-v7/res" \
  -S "$aar/com.android.support.coordinatorlayout/res" -S "$aar/com.android.support.support-compat/res" \
  -S "$aar/com.github.castorflex.smoothprogressbar.library/res" \
  --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat:fr.castorflex.android.smoothprogressbar
