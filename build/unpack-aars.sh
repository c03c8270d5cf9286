#!/usr/bin/env bash
# Unzips every AAR that maven-dependency-plugin copied to <build>/aar-files into <build>/aar/<artifactId>/
# (res/, R.txt and the manifest for aapt) and puts the contents of its classes.jar (and libs/*.jar) into
# <build>/aar-classes, which the kotlinc and Surefire class paths name. META-INF is kept: Kotlin-built AARs
# need their META-INF/*.kotlin_module files.
# Usage: unpack-aars.sh <builddir>
set -euo pipefail
build=$1
x() { if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (mkdir -p "$2" && cd "$2" && jar xf "$1"); fi; }
rm -rf "$build/aar" "$build/aar-classes"
mkdir -p "$build/aar-classes"
for f in "$build"/aar-files/*.aar; do
  d=$build/aar/$(basename "$f" .aar)
  mkdir -p "$d"
  x "$f" "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then x "$j" "$build/aar-classes"; fi
  done
done
