#!/usr/bin/env bash
# Unpacks the AARs that Maven copied and runs Debian's aapt over the app's and the libraries' res,
# making R for the app and for every library package, and target/resources.ap_ for Robolectric.
# $1: target folder, $2: framework-res.apk
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
res_args=(-S "$base/src/main/res")
packages=()
for kind in main test; do
  for aar in "$target"/aar-files/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/$kind/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ "$kind" = main ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -s "$dir/R.txt" ] && [ -n "$pkg" ] && packages+=("$pkg")
    # aapt1 can't take the old support library's res beside androidx (attributes defined twice)
    case "$(basename "$aar")" in com.android.support.*) continue;; esac
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
