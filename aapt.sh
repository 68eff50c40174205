#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aar, puts their classes into target/classes, links the app's and the AARs' resources
# with Debian's aapt (v1) into target/aapt/resources.ap_ (assets included), writes the libraries'
# R classes, checks that the app's resources got the ids of the committed sr/dict/R.java, and tells
# Robolectric where the manifest and the resource apk lie.
set -euo pipefail
export LC_ALL=C
cd "$(dirname "$0")"
T=target
GEN=$T/generated-sources/aapt
rm -rf $T/aar/x $T/aapt $GEN
mkdir -p $T/classes $T/aapt/config/com/android/tools $GEN

resdirs=()
packages=()
for aar in $T/aar/*.aar; do
  d=$T/aar/x/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d $T/classes; fi
  done
  [ -d "$d/res" ] || continue
  # aapt v1 rejects <id name="x"/>, a format on an android: attr, and @id/x before its @+id/x
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
  mkdir -p "$d/res/values"
  { grep -rhoE '<item (type="id" name="[^"]+"|name="[^"]+" type="id")' "$d/res" || true; } |
    sed -E 's/.*name="([^"]+)".*/\1/' > "$d/ids.txt"
  { echo '<resources>'
    awk 'FILENAME == ARGV[1] { declared[$1] = 1; next }
         $2 == "id" && !declared[$3] { print "<item type=\"id\" name=\"" $3 "\"/>" }' "$d/ids.txt" "$d/R.txt"
    echo '</resources>'; } > "$d/res/values/aapt_ids.xml"
  resdirs+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${resdirs[@]}" -A src/main/assets -J $GEN \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F $T/aapt/resources.ap_

# the committed R.java is the app's R: every id that aapt gave must be the one written there
ids() {
  awk '/static final class/ { c = $5 }
       /static final int [A-Za-z0-9_]+ *=/ { gsub(/[ ;]/, ""); sub(/publicstaticfinalint/, ""); print c "." $0 }' "$1" | sort -t= -k1,1
}
differ=$(join -t= <(ids src/main/java/sr/dict/R.java) <(ids $GEN/sr/dict/R.java) | awk -F= '$2 != $3')
if [ -n "$differ" ]; then
  echo "aapt gave ids other than R.java's (name=R.java=aapt):" >&2
  echo "$differ" >&2
  exit 1
fi
rm $GEN/sr/dict/R.java

cat > $T/aapt/config/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/aapt/resources.ap_
android_custom_package=sr.dict
EOF
