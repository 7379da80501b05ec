#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths, makes R with aapt,
# builds native-lib, and tells Robolectric where the app's resources are.
# Arguments: the JDK's home, the build directory, the request-signing key for native-lib (may be
# empty).
set -e
java_home="$1"
target="$2"
key="$3"
base=$(cd "$(dirname "$0")/.." && pwd)
gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/native" "$target/aar-res"

res_args=()
packages="com.lanlerio.rr"
for scope_dir in "$target"/aars/*; do
  [ -d "$scope_dir" ] || continue
  case "$(basename "$scope_dir")" in
    test) classes="$target/test-classes" ;;
    *) classes="$target/classes" ;;
  esac
  for aar in "$scope_dir"/*.aar; do
    name=$(basename "$aar" .aar)
    out="$target/aar-res/$name"
    rm -rf "$out" && mkdir -p "$out"
    unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$out" 2>/dev/null || true
    # support-v4's classes.jar is empty, and unzip exits with 1 on it.
    [ -f "$out/classes.jar" ] && { unzip -q -o "$out/classes.jar" -d "$classes" || true; }
    [ "$classes" = "$target/classes" ] || continue
    if [ -d "$out/res" ]; then
      res_args+=(-S "$out/res")
      pkg=$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
  done
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$packages" -F "$target/resources.ap_"

g++ -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -DAUTH_KEY="\"$key\"" "$base/src/main/cpp/native-lib.cpp" -o "$target/native/libnative-lib.so"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.taotao.doubanzhaofang
EOF
