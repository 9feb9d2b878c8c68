#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs it copied to target/aar, their classes onto the
# class path (androidx.test's monitor and espresso's idling resource to the tests'), and links
# every res/ with aapt into R.java and target/app.ap_, which Robolectric reads
# (src/test/resources/com/android/tools).
set -eu
cd "$(dirname "$0")"
top=$PWD t=$PWD/target
res=() pkgs=()
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
for aar in "$t"/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir "$d" && (cd "$d" && jar xf "$aar")
    case $aar in */monitor-* | */espresso-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    (cd "$out" && jar xf "$d/classes.jar")
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" \
    "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/app.ap_"
