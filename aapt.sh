#!/usr/bin/env bash
# Run by the build in target/: unzips each AAR that Maven copied to aars/, puts its classes on
# the class path (androidx.test's on the test one) and makes R for the app and each library.
set -e
gen=$1
mkdir -p classes test-classes "$gen"
res=(); pkgs=()
for f in $(find aars -name '*.aar'); do
  d=${f%.aar}; unzip -qo "$f" -d "$d"
  case $f in aars/androidx/*) out=test-classes;; *) out=classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $out -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ] && [ $out = classes ]; then
    res+=(-S "$d/res"); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F resources.ap_
