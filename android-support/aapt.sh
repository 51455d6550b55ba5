#!/bin/bash
# Runs Debian's aapt for a module: R.java for the module's package and for the package of every AAR
# unpacked in target/aar (and those in $EXTRA_PACKAGES), from the given resources and the AARs' res/ (the given ones win).
# usage: aapt.sh <module dir> <manifest> [aapt options: -S dir, -A dir, -F apk, --non-constant-id]
set -euo pipefail
module=$1 manifest=$2
shift 2
packages=${EXTRA_PACKAGES:+$EXTRA_PACKAGES:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$module"/target/aar/*/AndroidManifest.xml | sort -u | paste -sd:)
overlays=()
for res in "$module"/target/aar/*/res; do
    overlays+=(-S "$res")
done
mkdir -p "$module/target/generated-sources/r"
exec aapt package -f -m --auto-add-overlay -M "$manifest" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$module/target/generated-sources/r" --extra-packages "$packages" "$@" "${overlays[@]}"
