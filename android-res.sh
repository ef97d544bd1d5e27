#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied the AAR
# dependencies to target/aar/main (compile+runtime) and target/aar/test (test scope):
#  1. explodes each AAR and unzips its classes.jar (+ libs/*.jar) into target/classes (main) or
#     target/test-classes (test), so javac, kotlinc and surefire see them;
#  2. runs aapt once over src/main/res plus every AAR's res/ (and src/main/assets) and writes
#     target/generated-sources/r/**/R.java (the app's package and one R per AAR package) and target/resources.ap_;
#  3. writes com/android/tools/test_config.properties so that Robolectric loads that apk (binary resources).
# Usage: android-res.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASE=$1; T=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
R_DIR=$T/generated-sources/r
APK=$T/resources.ap_

res_args=(); pkgs=()
explode() {  # $1: dir holding *.aar   $2: where their classes go
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      unzip -qq -o "$j" -d "$2"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # AAR values are written for aapt2; rewrite the constructs aapt (v1) rejects:
      #  <id name="x"/>                          -> <item type="id" name="x"/>
      #  <attr format="float" name="android:y"/> -> <attr name="android:y"/>  ("has already been defined")
      find "$d/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="\([^"]*\)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      #  forward references to ids declared later in the same layout: "@id/x" -> "@+id/x"
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      res_args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
}
explode "$T/aar/main" "$T/classes"
explode "$T/aar/test" "$T/test-classes"
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
rm -rf "$R_DIR"; mkdir -p "$R_DIR"
extra=$(IFS=:; echo "${pkgs[*]}")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$BASE/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" -J "$R_DIR" -F "$APK" \
  ${extra:+--extra-packages "$extra"}

# Robolectric's DefaultManifestFactory reads this from the test class path.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
EOT
echo "android-res.sh: ${#res_args[@]} res args, R for ${#pkgs[@]} library packages"
