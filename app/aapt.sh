#!/usr/bin/env bash
# Builds the resource package with Debian's aapt from the app's res and the libraries' res
# (staged by android-deps), writes the libraries' R classes (the app's own R.java is hand-written
# and keeps its ids) and the test_config.properties through which Robolectric finds it all.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd); root=$(dirname "$app"); target=$1
aars=$root/android-deps/target/aars/main
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" "$target/test-classes/com/android/tools"
res_args=(); pkgs=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx com.peltatix.arxivchat | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -A "$root/src/main/assets" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$extra" -F "$target/resources.ap_" 2> >(grep -v 'warning' >&2)
rm -f "$gen/com/peltatix/arxivchat/R.java"
grep -rl 'ColorStateListItem_lStar' "$gen" | xargs -r sed -i -E \
  's/(public static (final )?int )ColorStateListItem_lStar(\s*=\s*[0-9]+;)/&\n\1ColorStateListItem_android_lStar\3/'
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.peltatix.arxivchat
EOT
