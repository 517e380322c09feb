#!/bin/bash
# Builds the JNI library of speex.Speex (src/main/jni) over Debian's libspeex (libspeex-dev) into
# target/native/libspeex.so; the tests find it through -Djava.library.path=target/native.
set -e
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
  -o target/native/libspeex.so src/main/jni/speex_jni.c -lspeex -lpthread
