#!/bin/sh
# Run by exec-maven-plugin in generate-sources.
# maven-dependency-plugin has just copied every aar (all scopes) to target/aar/.
set -e
T=target; mkdir -p $T/classes $T/r
PKGS=android.support.v4 RES=
for f in $T/aar/*.aar; do
  d=${f%.aar}; unzip -qo $f -d $d
  unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && RES="$RES -S $d/res"
  PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $PKGS -J $T/r -F $T/app.apk
