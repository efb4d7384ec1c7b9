#!/usr/bin/env bash
# Puts the AARs' classes on Maven's class paths and makes R.java and the resources apk with aapt.
# Called by the pom (generate-sources): android-prep.sh BASEDIR TARGET RPACKAGE EXTRAPACKAGES FRAMEWORKRES
set -euo pipefail
base=$1 target=$2 pkg=$3 extra=$4 framework=$5

unpack() { # $1 = main|test, $2 = classes folder
    mkdir -p "$2"
    for aar in "$target/aar/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
            touch "$dir"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qq -o "$jar" -d "$2" || true
        done
    done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

res=(-S "$base/src/main/res")
packages=$extra
for dir in "$target/aar/main"/*/; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$p" ] && packages="$packages:$p"
    fi
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res[@]}" --custom-package "$pkg" --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"
