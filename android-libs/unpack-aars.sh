#!/usr/bin/env bash
# Unzips every AAR copied by maven-dependency-plugin: target/aar/<name>/ keeps res/ and AndroidManifest.xml for aapt;
# the classes (classes.jar and libs/*.jar) go into target/classes, and the test AARs' into target/test-aar-classes.
set -euo pipefail
target=$1
# The AARs only change with the POM: unpack once per clean build.
[ -f "$target/aar/.unpacked" ] && exit 0
unpack() { # <aar dir> <classes dir>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF'; fi
    done
  done
}
unpack "$target/aar-files" "$target/classes"
unpack "$target/test-aar-files" "$target/test-aar-classes"
touch "$target/aar/.unpacked"
