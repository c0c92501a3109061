#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that Maven resolved (their classes go to
# target/classes), links the app's and the libraries' resources with Debian's aapt into R and
# target/resources.ap_, and writes the test config that tells Robolectric where they are.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"
PKGS=""
for a in $(tr ':' ' ' < $T/aars.txt); do
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $T/classes
    done
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
    -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" \
    > $T/test-classes/com/android/tools/test_config.properties
