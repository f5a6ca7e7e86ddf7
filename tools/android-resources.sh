#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to <target>/aars, jetifies the non-androidx ones,
# puts their classes on the class path (target/classes, or target/test-classes for test AARs) and
# makes R.java and the resource package with aapt from src/main/res and the libraries' resources.
# Usage: android-resources.sh <target dir> <framework-res.apk> <jetifier class path>
set -euo pipefail
target=$1 framework=$2 jetifier_cp=$3
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/tmp"

res_args=() packages=()
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # The test copy holds every AAR; only those not in main are test-only.
    [ "$scope" = test ] && [ -e "$target/aars/main/$name.aar" ] && continue
    case "$name" in
      androidx.*) ;;
      *) java -cp "$jetifier_cp" "$base/tools/Jetify.java" "$aar" "$aar.jetified" && mv "$aar.jetified" "$aar" ;;
    esac
    dir=$unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
    done
    if [ -d "$dir/res" ]; then
      # aapt1 rejects <id name=".."/> in values files.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  done
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
