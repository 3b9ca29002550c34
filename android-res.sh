#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources): unpacks the support library AARs that Maven copied into target/aars,
# puts their classes on the main and test class paths, and makes R and the resource package with Debian's aapt.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=() packages=()
for scope in main test; do
    [ "$scope" = main ] && classes=$t/classes || classes=$t/test-classes
    for aar in $t/aars/$scope/*.aar; do
        dir=${aar%.aar}
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # exit code 11: the jar holds nothing but META-INF (support-v4 is only a bundle of the others)
            [ ! -f "$jar" ] || unzip -qo "$jar" -x 'META-INF/*' -d $classes || [ $? -eq 11 ]
        done
        if [ $scope = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/app.ap_
