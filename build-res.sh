#!/usr/bin/env bash
# Runs at generate-sources: unpacks the AARs that Maven copied to target/aar, puts their classes on
# the class path (target/classes), and runs Debian's aapt once over the app's and the AARs'
# resources, writing every R class and the resource table Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-x"

res_args=()
packages=com.dream.lib
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        jar="$dir/classes.jar"
        case "$name" in
        jiecaovideoplayer-*)
            # Built against the old support library: rename its three references to AndroidX, as an
            # Android build would when it takes the AAR in.
            printf '%s\n' \
                'rule android.support.v7.app.AppCompatActivity androidx.appcompat.app.AppCompatActivity' \
                'rule android.support.v7.app.ActionBar androidx.appcompat.app.ActionBar' \
                'rule android.support.v7.view.ContextThemeWrapper androidx.appcompat.view.ContextThemeWrapper' \
                > "$T/jarjar/rules.txt"
            java -cp "$(ls "$T"/jarjar/*.jar | tr '\n' ':')" org.pantsbuild.jarjar.Main process \
                "$T/jarjar/rules.txt" "$jar" "$dir/classes-androidx.jar"
            jar="$dir/classes-androidx.jar"
            ;;
        esac
        unzip -qqo "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$pkg"
    fi
done

aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/app.ap_"
# aapt writes Manifest.java once the manifest declares a <permission>; the app has its own.
find "$T/generated-sources/r" -name Manifest.java -delete

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
EOF
