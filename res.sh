#!/bin/bash
# Unpacks the androidx artifacts that maven-dependency-plugin copied into target/aar: their classes
# go into target/classes, their resources are fixed for aapt1 and packed with the app's own into
# target/resources.ap_, and their R classes are generated (the app keeps its given R.java).
set -e
cd target
rm -rf aarx generated-sources/r && mkdir -p aarx classes generated-sources/r
res=() pkgs=()
for f in aar/*; do
  if [[ $f == *.jar ]]; then unzip -qo "$f" -d classes; continue; fi
  d=aarx/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
  [ -d "$d/res" ] || continue
  # aapt1 knows framework attributes up to API 29 and not aapt2's short <id> form.
  find "$d/res" -name '*.xml' -exec sed -i -e 's/ android:lStar="[^"]*"//g' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' \
    -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J generated-sources/r -F resources.ap_
rm generated-sources/r/cn/galtetor/crps_compose/R.java
