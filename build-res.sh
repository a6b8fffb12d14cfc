#!/usr/bin/env bash
# Called by pom.xml (process-resources). Unpacks the androidx AARs onto the class paths, links the
# resources with Debian's aapt2 into target/resources.ap_ keeping the ids of the hand-written R.java,
# compiles the libraries' R classes, and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
R_JAVA=src/main/java/com/example/picencrypt/R.java
rm -rf $T/aar-x $T/res-flat $T/r-java
mkdir -p $T/aar-x $T/res-flat $T/r-java $T/assets $T/classes $T/test-classes/com/android/tools
overlays=()
packages=()
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
  dir=$T/aar-x/$(basename "$aar" .aar)
  out=$T/classes
  case $aar in $T/aar/test/*) out=$T/test-classes ;; esac
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ $out = $T/classes ] && [ -d "$dir/res" ]; then
    # android:lStar is API 31; Debian's framework-res is API 29.
    find "$dir/res" -name '*.xml' -exec sed -i '/android:lStar/d' {} +
    aapt2 compile --dir "$dir/res" -o "$T/res-flat/${dir##*/}.zip"
    overlays+=(-R "$T/res-flat/${dir##*/}.zip")
  fi
  if [ $out = $T/classes ] && [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
awk '/ class [a-z]+ \{/ {type = $5}
     / static int / {name = $4; value = $6; sub(";", "", value); if (type == "style") gsub("_", ".", name);
                     printf "com.example.picencrypt:%s/%s = 0x%08x\n", type, name, value}' $R_JAVA > $T/stable-ids.txt
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${overlays[@]}" -R $T/res-flat/app.zip --stable-ids $T/stable-ids.txt \
  --java $T/r-java --extra-packages "$(IFS=:; echo "${packages[*]}")" -o $T/resources.ap_
rm $T/r-java/com/example/picencrypt/R.java
# androidx.core reads the styleable index of the attribute dropped above.
sed -i 's/^\( *public static final int ColorStateListItem_\)lStar=\([0-9]*\);/&\n\1android_lStar=\2;/' \
  $T/r-java/androidx/core/R.java
javac -nowarn -d $T/classes $(find $T/r-java -name '*.java')
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.picencrypt
PROPS
