#!/usr/bin/env bash
# Unpacks the libraries that build/deps copied to $1/libs: every AAR into $1/aar/<name>/ (its <id> tags rewritten
# for Debian's aapt), and the classes of all of them into one jar, $1/android-libs.jar.
set -euo pipefail
target=$1
# nothing to do when neither the libraries nor this script changed since the jar was made
stamp=$( (cd "$target/libs" && ls -l --time-style=+ .; cat "$0") | md5sum)
if [ -f "$target/android-libs.jar" ] && [ "$(cat "$target/libs.stamp" 2>/dev/null)" = "$stamp" ]; then
  exit 0
fi
rm -rf "$target/aar" "$target/merged"
mkdir -p "$target/aar" "$target/merged"
# unzip exits 11 for a jar that holds nothing but META-INF
# (Kotlin's META-INF/*.kotlin_module files stay: kotlinc finds top-level declarations through them)
classes() {
  unzip -qq -o "$1" -d "$target/merged" -x 'META-INF/*' || [ $? -eq 11 ]
  unzip -qq -o "$1" 'META-INF/*.kotlin_module' -d "$target/merged" || [ $? -eq 11 ]
}
for aar in "$target"/libs/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$target/aar/$name"
  if [ -d "$target/aar/$name/res" ]; then
    find "$target/aar/$name/res" -path '*/values*/*.xml' -print0 |
      xargs -0 -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g'
  fi
  for jar in "$target/aar/$name/classes.jar" "$target/aar/$name"/libs/*.jar; do
    [ -f "$jar" ] && classes "$jar"
  done
done
for jar in "$target"/libs/*.jar; do
  classes "$jar"
done
rm -f "$target/android-libs.jar"
(cd "$target/merged" && jar cf "$target/android-libs.jar" .)
echo "$stamp" > "$target/libs.stamp"
