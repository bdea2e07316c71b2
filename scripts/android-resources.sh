#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars/, puts their classes on the class path
# (main ones into target/classes, test-only ones into target/aar-test-classes) and runs
# Debian's aapt v1 over the app's and the libraries' res/ to make R classes and the
# resource apk that Robolectric loads (found through com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/aar-test-classes $T/generated-sources/r $T/assets $T/test-classes/com/android/tools

unpack() { # aar, classes dir
    local name dir
    name=$(basename "$1" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    return 0
}

res_dirs=() packages=()
for aar in $T/aars/main/*.aar; do
    unpack "$aar" $T/classes
    dir=$T/aar/$(basename "$aar" .aar)
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        # androidx.cardview keeps the R.java committed in src/main/java (ids pinned by res/values/public.xml)
        [ "$pkg" = androidx.cardview ] || packages+=("$pkg")
        res_dirs+=(-S "$dir/res")
    fi
done
for aar in $T/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/aar-test-classes
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A $T/assets \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.melvoria.kalainayam
PROPS
