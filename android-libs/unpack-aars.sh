#!/usr/bin/env bash
# Unpacks each AAR copied to $1/aar-files into $1/aar/<name>/ (res/ and AndroidManifest.xml for aapt)
# and merges its classes.jar and libs/*.jar into $1/classes, the class directory the app compiles against.
set -euo pipefail
target="$1"
mkdir -p "$target/classes"
rm -rf "$target/aar"
for aar in "$target"/aar-files/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$target/aar/$name"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
    done
    # Debian's aapt rejects <id name="x"/> in values; <item type="id" name="x"/> means the same.
    if [ -d "$dir/res/values" ]; then
        sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$dir"/res/values/*.xml
    fi
done
rm -rf "$target/classes/META-INF/MANIFEST.MF"
