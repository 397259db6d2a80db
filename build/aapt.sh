#!/bin/bash
# Unpacks the Android libraries (target/aars, copied by Maven), puts their classes where javac and
# the tests see them, and makes R for the app and for every library package with Debian's aapt,
# with the resource apk that Robolectric reads (target/resources.ap_). Skipped when up to date.
set -e
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=${2:-target}
if [ -f $t/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml $t/aars -newer $t/resources.ap_ | head -1)" ]; then
  exit 0
fi
work=$t/aapt.$$
mkdir -p $work/aar $work/r $t/classes
res=() packages=()
for a in $t/aars/*.aar; do
  d=$work/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# aapt v1 reads <item type="id"> but not the <id> tag that some libraries use.
find $work/aar -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I "$framework" -J $work/r -F $work/resources.ap_
rm -rf $t/generated-sources/r
mkdir -p $t/generated-sources
mv $work/r $t/generated-sources/r
mv $work/resources.ap_ $t/resources.ap_
rm -rf $work
