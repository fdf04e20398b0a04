#!/usr/bin/env bash
# R, resources.ap_, the manifest Robolectric reads and its test_config (BUILD-FACTS 4-6).
# Usage: aapt.sh <repo root> <unpacked AARs> <module target dir>
set -euo pipefail
root=$(cd "$1" && pwd) aars=$2 out=$3 pkg=io.lorlavex.suresign
gen=$out/generated-sources/r cfg=$out/test-classes/com/android/tools
rm -rf "$gen" "$out/aapt"; mkdir -p "$gen" "$out/aapt/assets" "$cfg"
res=(); pkgs=()
[ ! -d "$root/src/main/res" ] || res+=(-S "$root/src/main/res")
for d in "$aars"/*/; do
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# The manifest (for aapt and Robolectric): ours plus the <application> children of ui-test-manifest and stubs/host/AndroidManifest.xml.
python3 - "$root/src/main/AndroidManifest.xml" "$out/aapt/AndroidManifest.xml" "$aars"/ui-test-manifest-*/AndroidManifest.xml \
  $(ls "$root/stubs/host/AndroidManifest.xml" 2>/dev/null) <<'PY'
import re, sys
main = open(sys.argv[1]).read()
extra = ''.join(m.group(1) for f in sys.argv[3:] for m in [re.search(r'<application[^>]*?>(.*)</application>', open(f).read(), re.S)] if m)
if '</application>' in main: main = main.replace('</application>', extra + '</application>', 1)
elif re.search(r'<application\b', main): main = re.sub(r'<application([^>]*?)/>', lambda m: '<application' + m.group(1) + '>' + extra + '</application>', main, 1, re.S)
else: main = main.replace('</manifest>', '<application>' + extra + '</application></manifest>')
open(sys.argv[2], 'w').write(main.replace('${applicationId}', 'io.lorlavex.suresign'))
PY
aapt package -f -m --auto-add-overlay --non-constant-id -M "$out/aapt/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/aapt/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" --custom-package $pkg
assets=$root/src/main/assets; [ -d "$assets" ] || assets=$out/aapt/assets
printf '%s\n' "android_merged_manifest=$out/aapt/AndroidManifest.xml" "android_merged_assets=$assets" \
  "android_resource_apk=$out/aapt/resources.ap_" "android_custom_package=$pkg" > "$cfg/test_config.properties"
