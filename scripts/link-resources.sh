#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put under
# target/aars, puts their classes on the class paths, links src/main/res with their resources
# through Debian's aapt, and writes Robolectric's test_config.properties.
# Resources the app defines are pinned at their values in the committed R.java (public.xml is
# generated here), so the committed R and the linked resources agree.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
gen=$t/generated-sources/r
pins=$t/generated-res/values
rm -rf "$t/aar" "$gen" "$t/generated-res"
mkdir -p "$t/aar" "$gen" "$pins" "$t/classes" "$t/test-classes/com/android/tools"

res_args=() packages=()
for scope in main test; do
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  for aar in "$t/aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -e "$t/aars/main/$name.aar" ] && continue
    dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ "$scope" = main ] && [ -d "$dir/res" ] || continue
    # aapt v1 does not know three aapt2-era forms found in the AARs' resources.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  done
done

# type<TAB>name<TAB>value of every resource in the committed R.java
awk '/static final class/ { type = $5 } /public static int [A-Za-z_0-9]+ = [0-9]+;/ {
  gsub(";", "", $6); printf "%s\t%s\t%s\n", type, $4, $6 }' src/main/java/com/example/myapplication/R.java > $t/r-values.tsv

# type<TAB>name of every resource src/main/res defines
{
  for f in src/main/res/*/*; do
    dir=$(basename "$(dirname "$f")"); type=${dir%%-*}
    [ "$type" = values ] || printf '%s\t%s\n' "$type" "$(basename "${f%%.*}")"
  done
  grep -ohE '<(string|color|style|dimen|array|string-array) name="[^"]*"' src/main/res/values/*.xml |
    sed -E 's/<(string-array|array)/<array/; s/<([a-z]+) name="([^"]*)"/\1\t\2/'
  grep -rohE '@\+id/[A-Za-z0-9_]+' src/main/res | sed 's#@+id/#id\t#'
} | sort -u > $t/r-defined.tsv

{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk -F'\t' 'NR == FNR { value[$1 "\t" $2] = $3; next }
    { key = $1 "\t" $2; gsub(/\./, "_", key) }
    $1 == "id" { printf "    <item type=\"id\" name=\"%s\"/>\n", $2 }
    key in value { printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $2, value[key] }' \
    $t/r-values.tsv $t/r-defined.tsv
  echo '</resources>'
} > "$pins/public.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -S "$t/generated-res" \
  "${res_args[@]}" --extra-packages "$extra" -J "$gen" -F $t/app.ap_
# The committed R classes are compiled; aapt's copies of them would clash.
rm -f "$gen/com/example/myapplication/R.java" "$gen/androidx/recyclerview/R.java"

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example.myapplication
EOF
