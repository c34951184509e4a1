#!/usr/bin/env bash
# Unpacks the AARs that Maven copied: their classes go to the class path (target/classes), their
# res/ to Debian's aapt, which makes R.java (the app's and each library's package) and the
# resources package from src/main/res against framework-res.apk.
set -e
aar_dir=$1; gen=$2; classes=$3; apk=$4
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$gen" "$classes"
args=(); pkgs=()
for f in "$aar_dir"/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; python3 -m zipfile -e "$f" "$d"
    # aapt v1 reads ids declared as <item type="id">, not as <id>
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} +
    # material's time-picker layouts need constraintlayout 2; nothing here uses the time picker
    rm -f "$d"/res/layout*/material_clock* "$d"/res/layout*/material_*timepicker* "$d"/res/layout*/material_radial_view_group*
  fi
  name=$(basename "$d")
  if [ -f "$d/classes.jar" ] && [ ! -f "$classes/.aar-$name" ]; then
    python3 -m zipfile -e "$d/classes.jar" "$classes" && touch "$classes/.aar-$name"
  fi
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  -S "$base/src/main/res" "${args[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$apk"
