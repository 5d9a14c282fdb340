#!/usr/bin/env bash
# Unzips each AAR in $1 into a folder of its name (NAME.aar -> NAME/), once.
# React Native 0.63.4's AAR is not on Maven Central: its npm package carries it. The Java sources of
# the unimodules packages (Expo's adapter, from npm) go to ../unimodules, which the app compiles.
set -euo pipefail
dir=$1
cd "$dir"
if [ ! -f react-native.aar ]; then
  tmp=$(mktemp -d)
  (cd "$tmp" && npm pack --silent react-native@0.63.4 >/dev/null && tar xzf react-native-0.63.4.tgz package/android/com/facebook/react/react-native/0.63.4/react-native-0.63.4.aar)
  cp "$tmp"/package/android/com/facebook/react/react-native/0.63.4/react-native-0.63.4.aar react-native.aar
  rm -rf "$tmp"
fi
for aar in *.aar; do
  name=${aar%.aar}
  [ -f "$name/AndroidManifest.xml" ] && continue
  rm -rf "$name"; mkdir -p "$name"
  (cd "$name" && jar xf "../$aar")
  [ -f "$name/classes.jar" ] || (cd "$name" && jar cf classes.jar -C /dev/null . 2>/dev/null || true)
done

java=$dir/../unimodules
if [ ! -d "$java/org" ]; then
  tmp=$(mktemp -d)
  for p in @unimodules/core@6.0.0 @unimodules/react-native-adapter@5.7.0 unimodules-font-interface@5.4.0; do
    (cd "$tmp" && tgz=$(npm pack --silent "$p") && mkdir -p x && tar xzf "$tgz" -C x package/android/src/main/java)
  done
  mkdir -p "$java"
  (cd "$tmp/x/package/android/src/main/java" && find . -name '*.java' | tar cf - -T - | tar xf - -C "$java")
  rm -rf "$tmp"
fi
