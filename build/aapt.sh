#!/usr/bin/env bash
# Stages the sources to compile and compiles the resources.
#   $1 repository root, $2 build/deps/target (unpacked AARs), $3 the app's target folder, $4 the files of
#   src/main/java not in the build yet (app/pom.xml's excluded.sources; the README says why).
# Sources: src/main/java and the stand-ins' stubs/java are copied to $3/src, less the files in $4. Each
# stubs/native/<name>/ folder of C is built into $3/native/lib<name>.so (surefire's java.library.path).
# Resources: Debian's aapt links src/main/res and every AAR's res against framework-res.apk into $3/resources.ap_, and writes R.java for the app and every library package into $3/src.
set -euo pipefail
root=$1 libs=$2 target=$3 excluded=${4:-}
rm -rf "$target/src"
mkdir -p "$target/src" "$target/native"
cp -r "$root/src/main/java/." "$target/src/"
[ -d "$root/stubs/java" ] && cp -r "$root/stubs/java/." "$target/src/"
for path in $excluded; do
  rm -rf "${target:?}/src/$path"
done
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for dir in "$root"/stubs/native/*/; do
  [ -d "$dir" ] || continue
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/lib$(basename "$dir").so" "$dir"*.c -lcrypto
done
res_args=() packages=()
for dir in "$libs"/aar/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
packages+=(com.eltenor.appiron.suite.service)
[ -d "$root/src/main/assets" ] && res_args+=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/src" -F "$target/resources.ap_" \
  --extra-packages "$extra"
