#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks every AAR in target/aars, puts its classes on the
# class paths (target/classes) and compiles the app's resources with those of its libraries
# through Debian's aapt into target/meridian.ap_ and R classes in target/generated-sources/r.
set -euo pipefail
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/tmp
libraryRes=()
packages=""
for aar in $T/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        libraryRes+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${libraryRes[@]}" -A src/main/assets \
    -J $T/generated-sources/r -F $T/meridian.ap_ --extra-packages "${packages#:}"
