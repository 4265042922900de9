#!/bin/bash
# Links the app's resources with those of its AAR libraries: R.java for each package, and the
# resource package that Robolectric loads; puts the libraries' classes beside the app's own
# (test-scope AARs go to target/test-aar-classes, on the test class path only).
set -e
t=target
mkdir -p $t/classes $t/test-aar-classes $t/generated-sources/r $t/test-classes/com/android/tools
res=() pkgs=()
for a in $t/aar/*.aar $t/test-aar/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}; out=$t/classes; case $a in $t/test-aar/*) out=$t/test-aar-classes;; esac
  [ -d $d ] || (mkdir -p $d && unzip -qo $a -d $d && { [ ! -d $d/res ] || find $d/res -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} + ; })
  [ -f $d/classes.jar ] && (cd $out && unzip -qo $OLDPWD/$d/classes.jar)
  [ $out = $t/classes ] || continue
  [ -d $d/res ] && res+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && pkgs+=($p)
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -A src/main/assets -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=ph.talrolor.myphotokeyboard
EOT
