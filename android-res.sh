#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has listed every
# AAR in target/aars-main.txt (compile/runtime scope) and target/aars-test.txt (test scope only).
#   1. unzips each AAR to target/aars/NN-<name>/ and puts its classes.jar (+ libs/*.jar) on the
#      class path by unzipping it into target/classes (main AARs) or target/test-classes;
#   2. runs Debian's aapt (aapt 1, framework API 29) over the app's res/ and every AAR's res/:
#      R.java for the app package and for each AAR package -> target/generated-sources/r,
#      compiled resources -> target/resources.ap_;
#   3. writes com/android/tools/test_config.properties into target/test-classes, which is how
#      Robolectric (binary resources) finds the resource apk, the manifest and the R package.
# Usage: android-res.sh <project basedir> <build directory> <app package>
set -euo pipefail
base=$1 out=$2 pkg=$3
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$out/classes" "$out/test-classes/com/android/tools"

# 1. AAR classes onto the class path (META-INF/*.kotlin_module must come along for Kotlin).
unpack_aars() { # <list file, paths separated by ':'> <unpack root> <class destination>
  local a d j n=0
  rm -rf "$2"; mkdir -p "$2"
  [ -s "$1" ] || return 0
  for a in $(tr ':' ' ' < "$1"); do
    n=$((n + 1)); d=$2/$(printf %02d $n)-$(basename "$a" .aar)
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    # -n: a class shipped by two AARs comes from the first in resolution order (support-compat
    # 28.0.0 repeats 13 androidx core classes, e.g. androidx.core...IconCompatParcelizer, built
    # against android.support.v4 IconCompat); hence also: mvn clean after changing versions
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qn "$j" -d "$3"
    done
  done
  rm -f "$3/META-INF/MANIFEST.MF" "$3/module-info.class"
}
unpack_aars "$out/aars-main.txt" "$out/aars" "$out/classes"
unpack_aars "$out/aars-test.txt" "$out/aars-test" "$out/test-classes"

# 2a. The app's res/, staged: aapt 1 has no res/navigation type, so graphs go to res/xml and
#     @navigation/ becomes @xml/ (navigation inflates any XML resource id; R.navigation is lost).
stage=$out/res-app
rm -rf "$stage"; mkdir -p "$stage"
if [ -d "$base/src/main/res" ]; then
  cp -r "$base/src/main/res/." "$stage/"
  for nav in "$stage"/navigation*; do
    [ -d "$nav" ] || continue
    mkdir -p "$stage/xml${nav#"$stage"/navigation}"
    mv "$nav"/* "$stage/xml${nav#"$stage"/navigation}/"; rmdir "$nav"
  done
  { grep -rl '@navigation/' "$stage" || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
fi

# 2b. Resource dirs, app first (first -S wins), and the R packages of the AARs that have res.
res_dirs=("$stage") packages=()
for d in "$out"/aars/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && [ "$p" != "$pkg" ] && packages+=("$p")
  # Old support library (28.0.0, for caldroid / material-calendarview): its resources are the
  # androidx ones under the same names, and aapt 1 rejects a second copy of an enum/flag <attr>
  # ("already defined with incompatible format"): keep its R package, leave its res out.
  case $p in android.support.*) continue ;; esac
  res_dirs+=("$d/res")
done

# 2c. aapt 1 rejects three aapt2-era idioms: in values, <id name=".."/> (lifecycle 2.3,
#     savedstate 1.1, ...) and format= on a reused android: attribute (constraintlayout 2.x);
#     in XML files, @id/x used before the @+id/x that declares it (material 1.4, nav graphs).
find "${res_dirs[@]}" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr[^>]*name="android:[^"]*"[^>]*)[[:space:]]format="[^"]*"#\1#g' \
  -e 's#(<attr[^>]*)[[:space:]]format="[^"]*"([^>]*name="android:)#\1\2#g'
find "${res_dirs[@]}" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'

# 2d. aapt: one R.java per package (same ids everywhere), and the resource apk.
gen=$out/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
manifest=$base/src/main/AndroidManifest.xml
res_args=(); for d in "${res_dirs[@]}"; do res_args+=(-S "$d"); done
# the app's assets (demo-info.json) go into the resource apk, where Robolectric reads them
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" "${res_args[@]}" \
  -J "$gen" --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)" \
  -F "$out/resources.ap_"

# 3. Robolectric's build-system API, read from the test class path.
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$manifest
android_custom_package=$pkg
EOF
echo "android-res: ${#res_dirs[@]} res dirs, R for $pkg + $(printf '%s\n' "${packages[@]}" | sort -u | wc -l) library packages"
