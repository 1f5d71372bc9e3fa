#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml):
#  1. links src/main/java, less the files named in build/left-out.txt, and the stand-ins in stubs/
#     into target/src-in, the source root that javac and kotlinc compile;
#  2. unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes go to target/classes;
#  3. runs aapt over the app's, the stand-ins' and the AARs' resources, making R for every own package
#     and every AAR package, and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
LEFT_OUT=$(realpath -m "${2:-build/left-out.txt}")
FW=/usr/share/android-framework-res/framework-res.apk

# 1. sources (arguments: the build directory, the list of files left out)
rm -rf $T/src-in && mkdir -p $T/src-in
declare -A out=()
while read -r f; do f="${f%%#*}"; f="${f// /}"; [ -n "$f" ] && out["$f"]=1; done < "$LEFT_OUT"
for root in src/main/java stubs; do
  [ -d "$root" ] || continue
  while IFS= read -r f; do
    rel="${f#$root/}"
    [ -n "${out[$f]:-}" ] && continue
    mkdir -p "$T/src-in/$(dirname "$rel")"
    ln -sf "$PWD/$f" "$T/src-in/$rel"
  done < <(find "$root" \( -name '*.java' -o -name '*.kt' \) -not -path 'stubs/res/*' | sort)
done

# 2. AARs
mkdir -p $T/classes $T/aar
for aar in $T/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar/$n
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ] || [ "$0" -nt "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF' 'module-info.class' || true; done
    if [ -d "$d/res" ]; then   # aapt v1 reads <item type="id"> only
      grep -rlZ '<id name=' "$d/res" | xargs -0 -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' || true
    fi
    touch "$d/.done"
  fi
done

# 3. resources
rm -rf $T/generated-sources/r
mkdir -p $T/lstar/res/values $T/generated-sources/r
if [ ! -f $T/lstar/lstar.apk ]; then   # android:lStar (API 31) is not in the API-29 framework apk
  cat > $T/lstar/AndroidManifest.xml <<'M'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
M
  cat > $T/lstar/res/values/attrs.xml <<'M'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
M
  aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar/lstar.apk 2>/dev/null
fi
res=(-S src/main/res)
[ -d stubs/res ] && res+=(-S stubs/res)
pk=com.example.purchaselibrary:com.tortarel.JustErp:com.tortarel.JustErp.app.webinfo:com.tortarel.JustErp.lib.logic:com.tortarel.JustErp.lib.style:com.tortarel.JustErp.lib.utils:com.tortarel.common_base:com.tortarel.jht.basemodule:com.tortarel.jht.midappfeaturesmodule
for d in $T/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pk="$pk:$p"
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I $FW -I $T/lstar/lstar.apk --extra-packages "$pk" \
  -J $T/generated-sources/r -F $T/resources.ap_ > $T/aapt.log 2>&1 || { grep -v 'entryCount' $T/aapt.log >&2; echo "aapt failed" >&2; exit 1; }

# where Robolectric finds them
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.tortarel.juhuotong
P
