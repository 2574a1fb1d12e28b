#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies staged: classes.jar and libs/*.jar into target/classes
# (test AARs into target/test-classes); each AAR's res and manifest stay under target/aars/<name>
# for aapt, with the two fix-ups Debian's aapt (API 29) needs.
set -euo pipefail
target=$1
for kind in main test; do
  out=$target/classes; [ $kind = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target"/aar-$kind/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$target/aars/$kind/$name
    stamp=$dir/.unpacked
    [ "$stamp" -nt "$aar" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -q -o "$jar" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' || [ $? -eq 11 ]
    done
    if [ -d "$dir/res" ]; then
      grep -rl '<id name=' "$dir/res" | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' || true
      grep -rl 'android:lStar' "$dir/res/values" 2>/dev/null | xargs -r sed -i -E '/<attr name="android:lStar"\s*\/>/d' || true
    fi
    touch "$stamp"
  done
done
