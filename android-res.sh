#!/usr/bin/env bash
# Android's part of the build, run by Maven in generate-sources after maven-dependency-plugin has
# copied the AARs to target/aar/main (compile and runtime) and target/aar/all (tests too).
# Unpacks each AAR: its classes go to target/classes (test-only AARs to target/test-classes).
# Debian's aapt then compiles the app's and the main AARs' resources into target/app.ap_ (the apk
# Robolectric loads) and writes R for the app; each library package gets an R whose nested
# classes extend the app's.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/assets"
cp -r src/main/assets/. "$T/assets/"
res=(-S src/main/res)
pkgs=()
for aar in $(cd "$T/aar/all" && find . -name '*.aar' | sort); do
    d="$T/aar/x/$(echo "${aar#./}" | tr / _)"
    mkdir -p "$d"
    unzip -qo "$T/aar/all/$aar" -d "$d"
    out="$T/classes"
    [ -f "$T/aar/main/$aar" ] || out="$T/test-classes"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ -f "$T/aar/main/$aar" ] || continue
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    [ -d "$d/res" ] || continue
    # What Debian's aapt 1 (API 29 framework) can't read in newer AARs
    rm -rf "$d"/res/*-v3?
    find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A "$T/assets" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/app.ap_"

app_r="$T/generated-sources/r/com/zalderen/dictionary/R.java"
sed -i 's/public static final class/public static class/' "$app_r"
kinds=$(sed -n 's/^ *public static class \([a-z]*\) {.*/\1/p' "$app_r")
for pkg in $(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx com.zalderen.dictionary); do
    file="$T/generated-sources/r/${pkg//.//}/R.java"
    mkdir -p "$(dirname "$file")"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for kind in $kinds; do
            echo "    public static final class $kind extends com.zalderen.dictionary.R.$kind {}"
        done
        echo "}"
    } > "$file"
done
