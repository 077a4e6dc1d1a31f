#!/bin/bash
# Spacchetta gli AAR passati come argomenti: le classi vanno in target/classes, le risorse
# con quelle dell'app in target/app.ap_ (aapt di Debian); le classi R delle librerie in target/classes.
set -e
rm -rf target/aar target/r
mkdir -p target/aar target/r target/classes
res=() pkgs=()
for aar in "$@"; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# aapt v1 non legge due sintassi delle librerie
sed -i 's/<id /<item type="id" /;s/format=.[a-z|]*. name=.android:/name="android:/' target/aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -F target/app.ap_ -J target/r \
    --custom-package androidx.core --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d target/classes $(find target/r -name R.java)
