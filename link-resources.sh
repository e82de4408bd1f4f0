#!/usr/bin/env bash
# Run by Maven in target/: unpacks the AARs that maven-dependency-plugin copied to aars/, puts
# their classes on the class path (classes/), links the app's and the libraries' resources with
# Debian's aapt into R (generated-sources/r) and app.ap_, and tells Robolectric where app.ap_ is.
set -e
rm -rf aar && mkdir -p aar classes generated-sources/r test-classes/com/android/tools
res=() packages=()
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d classes -x 'META-INF/*'; fi
    done
    if [ -d "$d/res" ]; then
        # aapt v1 has no <id> tag.
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -S ../src/main/res "${res[@]}"
echo "android_resource_apk=$PWD/app.ap_" > test-classes/com/android/tools/test_config.properties
