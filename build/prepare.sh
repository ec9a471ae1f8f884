#!/usr/bin/env bash
# Prepares the Android side of the Maven build: unpacks the AARs that maven-dependency-plugin
# copied to target/aars, renames the support-library names in the libraries published without
# them, puts their classes on the class path, and runs aapt for R and the resource APK.
set -euo pipefail
framework_res=$1
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

tools_cp=$(ls "$target"/build-tools/*.jar | tr '\n' ':')
res_args=()
packages=(cn.seltelor.adv2 com.quavitra.mumudroidadapter)
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aars/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -q -o "$aar")
    case $name in
      refresh-*|BasePopup)
        java -cp "$tools_cp" "$root/build/Jetify.java" "$dir/classes.jar" "$dir/classes-androidx.jar"
        mv "$dir/classes-androidx.jar" "$dir/classes.jar" ;;
    esac
    # aapt v1 rejects the <id name="x"/> tag.
    [ -f "$dir/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
    touch "$dir/.done"
  fi
  case $name in
    monitor) out=$target/test-classes ;;
    *) out=$target/classes ;;
  esac
  [ -f "$dir/classes.jar" ] && (cd "$out" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  [ "$name" = monitor ] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I "$framework_res" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=cn.seltelor.timeview
PROPS
