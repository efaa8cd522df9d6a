#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun in generate-sources):
# unpacks the AARs that maven-dependency copied, merges their classes into the class folders,
# makes R with Debian's aapt from the app's and the libraries' resources, writes Robolectric's
# test_config.properties, and makes the local backend stand-in's key pair and trust store.
# Arguments: target folder, framework-res.apk, keytool.
set -euo pipefail
target=$1 framework=$2 keytool=$3
unpacked=$target/aar-unpacked gen=$target/generated-sources/r
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes"
res_args=() packages=()
for aar in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
  name=$(basename "$aar" .aar) dir=$unpacked/$(basename "$aar" .aar)
  classes=$target/classes
  [[ $aar == */aar-test/* ]] && classes=$target/test-classes
  if [[ ! -d $dir ]]; then
    unzip -qo "$aar" -d "$dir"
    if [[ -d $dir/res ]]; then
      # aapt v1 can't read three things these libraries write; the same meaning in its words.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)"[[:space:]]*></id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -f $jar ]] && unzip -qo "$jar" -d "$classes"
    done
  fi
  [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
  if [[ -s $dir/R.txt ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1):$dir/R.txt")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$gen" --output-text-symbols "$target" -F "$target/resources.ap_"

# Each library's R holds the names its R.txt lists, with the values of the merged resources.
for entry in "${packages[@]}"; do
  package=${entry%%:*} symbols=${entry#*:}
  [[ $package == com.cyvelio ]] && continue
  out=$gen/${package//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v package="$package" '
    FNR == NR { merged[$2 " " $3] = $0; next }
    ($2 " " $3) in merged { split(merged[$2 " " $3], f, " "); type = f[2]; name = f[3]
      value = merged[$2 " " $3]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
      java = (f[1] == "int[]") ? "int[]" : "int"
      lines[type] = lines[type] "    public static " java " " name " = " value ";\n" }
    END { print "package " package ";\n\npublic final class R {"
      for (type in lines) print "  public static final class " type " {\n" lines[type] "  }"
      print "}" }' "$target/R.txt" "$symbols" > "$out"
done

mkdir -p "$target/test-config/com/android/tools"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.cyvelio
PROPS

# The backend stand-in's key pair, made here so that no key is committed, and a trust store of its certificate.
if [[ ! -f $target/stub-trust.jks ]]; then
  rm -f "$target/stub-key.jks"
  "$keytool" -genkeypair -keystore "$target/stub-key.jks" -storepass stubpass -keypass stubpass -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=store.example \
    -ext SAN=dns:store.example,dns:shop.example,dns:retail-api.example,dns:api.example,ip:127.0.0.1 >/dev/null 2>&1
  "$keytool" -exportcert -keystore "$target/stub-key.jks" -storepass stubpass -alias stub -file "$target/stub.cer" >/dev/null 2>&1
  "$keytool" -importcert -noprompt -keystore "$target/stub-trust.jks" -storepass stubpass -alias stub -file "$target/stub.cer" >/dev/null 2>&1
fi
