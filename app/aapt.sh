#!/usr/bin/env bash
# Links the app's resources (src/main/res, pinned to the committed R.java ids by values/public.xml)
# with the unpacked AARs' resources into target/app.apk, the resource table Robolectric loads, and
# writes R.java for the AARs' packages. The app's own R classes are the committed ones.
# Usage: aapt.sh <src/main> <android-libs/target/aar> <target>
set -euo pipefail
main="$1"; aars="$2"; target="$3"
framework=/usr/share/android-framework-res/framework-res.apk
rdir="$target/generated-sources/r"
rm -rf "$rdir"; mkdir -p "$rdir"
args=(); packages=()
[ -d "$main/res" ] && args+=(-S "$main/res")
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    package="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -n "$package" ] && packages+=("$package")
done
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" "${args[@]}" -I "$framework" \
    -F "$target/app.apk" -J "$rdir" --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm -rf "$rdir/com/p/inemu"
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$target/app.apk" "$main/AndroidManifest.xml" > "$config/test_config.properties"
