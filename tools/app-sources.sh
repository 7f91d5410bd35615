#!/usr/bin/env bash
# Copy src/main/java into target/app-src, leaving out the first-commit files named in build-excluded.txt
# (one path per line, relative to the project; blank lines and lines starting with # are skipped),
# and the new files named in build-waiting.txt, which wait on first-commit files still out.
# target/app-src is the compile source root, so the files stay where they are in src/.
# The protobuf beans (bean/protobuf/KnockBean, OTPMigrationBean) are made there from src/main/proto.
set -euo pipefail
out=target/app-src
rm -rf "$out"; mkdir -p "$out"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./|src/main/java/|') | sort > target/all-sources.txt
cat build-excluded.txt build-waiting.txt 2>/dev/null | grep -v '^\s*\(#\|$\)' | sort -u > target/excluded-sources.txt || true
comm -23 target/all-sources.txt target/excluded-sources.txt | sed 's|^src/main/java/||' > target/app-sources.txt
(cd src/main/java && tar -cf - -T ../../../target/app-sources.txt) | (cd "$out" && tar -xf -)
protoc --java_out=lite:"$out" -Isrc/main/proto src/main/proto/*.proto
