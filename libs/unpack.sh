#!/bin/bash
# Unzips each AAR copied to target/aars: classes.jar into target/classes, and res/, assets/ and the
# manifest into target/aar/<name>/. Rewrites aapt2's <id name="x"/> into the <item type="id"> form
# that Debian's aapt reads.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes aar
for aar in aars/*.aar; do
    name=$(basename "$aar" .aar)
    out=aar/$name
    [ -f "$out/.done" ] && continue
    rm -rf "$out" && mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d classes
    if [ -d "$out/res" ]; then
        grep -rl '<id name=' "$out/res" | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    fi
    touch "$out/.done"
done
