#!/usr/bin/env bash
# Build step run by maven-antrun: puts the unpacked AARs' classes on the class path and makes R
# with aapt from the app's resources and the AARs' resources. Args: aars-dir target-dir framework-res.apk
set -euo pipefail
aars=$1 target=$2 framework=$3
cd "$(dirname "$0")"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=() extra=()
for dir in "$aars"/*/; do
    dir=${dir%/}
    case $(basename "$dir") in
        androidx.test*) out="$target/test-classes" ;;
        *) out="$target/classes" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ "$out" = "$target/classes" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
packages=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" "${assets[@]}" -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$packages"
