#!/usr/bin/env bash
# Build step for Maven (generate-sources): puts each AAR's classes on the class path, makes the app's R
# and resource package with aapt, makes androidx.preference's R from its R.txt, and tells Robolectric
# where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/../.."
root=$(pwd)
target=$root/target
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/aar" "$target/test-classes/com/android/tools" "$gen/androidx/preference"
for aar in "$target"/aars/*.aar; do
  (cd "$target/aar" && jar xf "$aar" classes.jar && cd "$target/classes" && jar xf "$target/aar/classes.jar")
done
(cd "$target/aar" && jar xf "$target"/aars/preference-*.aar R.txt)
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/app.ap_"
awk '
  BEGIN { print "package androidx.preference;\n\npublic final class R {" }
  $2 != type { if (type != "") print "    }"; type = $2; print "    public static final class " type " {" }
  { value = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value); print "        public static " $1 " " $3 " = " value ";" }
  END { print "    }\n}" }' "$target/aar/R.txt" > "$gen/androidx/preference/R.java"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$root/src/main/AndroidManifest.xml" "$target/app.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
