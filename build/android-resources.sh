#!/usr/bin/env bash
# Called by the pom at generate-sources: unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class paths, merges the manifest and runs Debian's aapt for R and
# the resource package that Robolectric loads.
set -euo pipefail
T=target

unpack() { # $1: folder of .aar files, $2: where their classes go
    [ -d "$1" ] || return 0
    mkdir -p "$2"
    find "$1" -name '*.aar' | sort | while read -r aar; do
        dir="${aar%.aar}"
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"

libs=(); packages=(); res=()
while read -r m; do
    dir=$(dirname "$m")
    libs+=("$m")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done < <(find "$T/aars" -mindepth 2 -name AndroidManifest.xml | sort)

mkdir -p "$T/merged" "$T/generated-sources/r" "$T/assets"
java -cp "$MERGER_CP" com.android.manifmerger.Merger \
    --main src/main/AndroidManifest.xml \
    --libs "$(IFS=:; echo "${libs[*]}")" \
    --property PACKAGE="$APP_PACKAGE" --property MIN_SDK_VERSION="$MIN_SDK" \
    --property TARGET_SDK_VERSION="$TARGET_SDK" --property VERSION_CODE="$VERSION_CODE" \
    --property VERSION_NAME="$VERSION_NAME" \
    --remove-tools-declarations --out "$T/merged/AndroidManifest.xml" >/dev/null

assets=(-A "$T/assets")
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$T/merged/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
    -S src/main/res "${res[@]}" "${assets[@]}" \
    -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/$T/merged/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
