#!/usr/bin/env bash
# Run by Maven in generate-sources (exec-maven-plugin): unpacks the AAR dependencies, compiles the
# resources with Debian's aapt into R.java and target/resources.ap_, points Robolectric at them,
# and makes the service stand-in's https certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/standin

res=(-S src/main/res)
pkgs=()
# build-classpath writes no final newline: read keeps the last entry through "|| [ -n ]".
IFS=: read -r -a aars < $T/aars.txt || [ ${#aars[@]} -gt 0 ]
for aar in "${aars[@]}"; do
    name=$(basename "$aar" .aar)
    dir=$T/aars/$name
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    case "$aar" in
        */androidx/test/*) dest=$T/test-classes ;;
        *) dest=$T/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
    [ "$dest" = $T/classes ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
    "${extra[@]}" -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.welderix.toka
PROPS

# The stand-in's https certificate names every https host of the app; the test JVM trusts it.
if [ ! -f $T/standin/trust.p12 ]; then
    hosts=$(grep -v localhost stubs/hosts | awk '{print "dns:" $2}' | paste -sd, -)
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
        -ext "SAN=$hosts" -keystore $T/standin/standin.p12 -storetype PKCS12 -storepass standin -noprompt
    keytool -exportcert -alias standin -keystore $T/standin/standin.p12 -storepass standin -file $T/standin/standin.crt
    keytool -importcert -alias standin -file $T/standin/standin.crt -keystore $T/standin/trust.p12 \
        -storetype PKCS12 -storepass standin -noprompt
fi
