#!/usr/bin/env bash
# Links the library's res/ with the res/ of every unpacked AAR using Debian's aapt (v1):
#  - <build>/generated-sources/aapt/com/melvinia/beacon/ui/R.java   (main source root)
#  - <build>/generated-test-sources/aapt/<aar packages>/R.java      (test source root: the AARs' classes
#    need their R classes at run time; the library jar does not ship them)
#  - <build>/robolectric/resources.ap_                               (resource APK for Robolectric)
# Usage: aapt.sh <basedir> <builddir> <framework-res.apk>
set -euo pipefail
base=$1 build=$2 framework=$3
aars=$build/aar
manifest=$build/aapt/AndroidManifest.xml   # the library's, with ${applicationId} set as a merger would
fixed=$build/aapt/aar-res
tmp=$build/aapt/r
gen_main=$build/generated-sources/aapt
gen_test=$build/generated-test-sources/aapt
rm -rf "$build/aapt" "$gen_main" "$gen_test" "$build/robolectric"
mkdir -p "$fixed" "$tmp" "$gen_main" "$gen_test" "$build/robolectric"

lib_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
sed "s/\${applicationId}/$lib_pkg/g" "$base/src/main/AndroidManifest.xml" > "$manifest"
overlays=() extra=()
for d in "$aars"/*/; do
  d=${d%/}; name=$(basename "$d")
  if [ -s "$d/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$fixed/$name"
    overlays+=(-S "$fixed/$name")
  fi
done

# aapt1 cannot read some things that aapt2-era AARs hold: <id name>, format on android: attrs inside
# declare-styleable, and @id/ forward references.
find "$fixed" -path '*/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
find "$fixed" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +

aapt package -f -m --non-constant-id --auto-add-overlay \
  -M "$manifest" -S "$base/src/main/res" "${overlays[@]}" -I "$framework" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -J "$tmp" -F "$build/robolectric/resources.ap_"

lib_dir=${lib_pkg//.//}
mkdir -p "$gen_main/$lib_dir"
mv "$tmp/$lib_dir/R.java" "$gen_main/$lib_dir/R.java"
(cd "$tmp" && find . -name R.java -exec cp --parents {} "$gen_test" \;)
