#!/usr/bin/env bash
# Compile-checks the given Java files against the current sources, stubs and resources without
# touching target/classes: regenerates R into a private folder, then runs javac there.
set -uo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
T=$ROOT/target
out=$(mktemp -d); mkdir -p "$out/r" "$out/classes"
mapfile -t res_args < "$T/aapt-res-args.txt"
(cd "$T" && aapt package -f -m --auto-add-overlay --no-version-vectors \
  -I /usr/share/android-framework-res/framework-res.apk -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${res_args[@]}" --extra-packages "$(cat "$T/aapt-packages.txt")" -J "$out/r") || exit 1
javac -proc:none -nowarn -encoding UTF-8 -d "$out/classes" -cp "$(cat "$T/cp.txt")" \
  -sourcepath "$ROOT/src/main/java:$ROOT/stubs:$out/r" -implicit:none "$@"
rc=$?
rm -rf "$out"
exit $rc
