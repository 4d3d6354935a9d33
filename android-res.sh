#!/bin/sh
# Runs in generate-sources, after maven-dependency-plugin copied every AAR to target/aars/.
set -e
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for a in $T/aars/*.aar; do unzip -qo "$a" -d $T/aar/$(basename "$a" .aar); done
# aapt v1 reads neither <id name=".."/>, a format on android:* attrs, nor an @id/ used before its @+id/
find $T/aar/*/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g' {} +
# library classes (classes.jar and libs/*.jar of each AAR) -> target/classes
for j in $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do
  if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
done
# one resource APK for the app and its libraries; R.java for the app and every library package
PKGS=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' $T/aar/*/AndroidManifest.xml | sort -u | paste -sd: -)
IN=""
for r in src/main/res $T/aar/*/res; do if [ -d "$r" ]; then IN="$IN -S $r"; fi; done
for a in src/main/assets $T/aar/*/assets; do if [ -d "$a" ]; then IN="$IN -A $a"; fi; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $IN \
  -I $FW --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_
# where Robolectric finds them (binary resources mode)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lordadex
EOT
# the shop server's stand-in: a self-signed certificate for its two host names, a trust store, a hosts file
if [ ! -f $T/tls/trust.p12 ]; then
  mkdir -p $T/tls
  keytool -genkeypair -alias shop -keyalg RSA -dname CN=shop.example -ext SAN=dns:shop.example,dns:api.example -validity 3650 \
    -storetype PKCS12 -keystore $T/tls/server.p12 -storepass changeit
  keytool -exportcert -alias shop -keystore $T/tls/server.p12 -storepass changeit -file $T/tls/shop.crt
  keytool -importcert -noprompt -alias shop -file $T/tls/shop.crt -storetype PKCS12 -keystore $T/tls/trust.p12 -storepass changeit
  printf '127.0.0.1 shop.example\n127.0.0.1 api.example\n127.0.0.1 localhost\n' > $T/tls/hosts
fi
