#!/usr/bin/env bash
# Run by Maven in generate-sources, before android-prepare.sh. Links the parts of src/main/java
# that tools/parts.txt lists into target/app-src, the source root that kotlinc and javac compile.
# parts.txt: one path a line, relative to src/main/java (a folder or a file); a line "-path"
# leaves that path out again; # starts a comment. With "all" as the parts file (mvn -Dparts=all)
# every file is taken, less the "-" lines of tools/parts.txt; with a path (mvn -Dparts=/tmp/x.txt),
# that file's list.
set -euo pipefail
BASEDIR=$1; TARGET=$2; PARTS=$3
SRC=$BASEDIR/src/main/java; OUT=$TARGET/app-src
list=$BASEDIR/tools/parts.txt
case "$PARTS" in all|tools/parts.txt) ;; /*) list=$PARTS;; *) list=$BASEDIR/$PARTS;; esac
rm -rf "$OUT"; mkdir -p "$OUT"
includes=(); excludes=()
while read -r line; do
  line=${line%%#*}; line=$(echo "$line" | xargs)
  [ -z "$line" ] && continue
  if [[ $line == -* ]]; then excludes+=("${line#-}"); else includes+=("$line"); fi
done < "$list"
[ "$PARTS" = all ] && includes=(.)
cd "$SRC"
for inc in "${includes[@]}"; do
  [ -e "$inc" ] || { echo "select-sources: $inc (in parts.txt) does not exist" >&2; exit 1; }
  find "$inc" -type f \( -name '*.kt' -o -name '*.java' \)
done | sed 's#^\./##' | sort -u | while read -r f; do
  skip=
  for ex in "${excludes[@]}"; do
    case "$f" in "$ex"|"$ex"/*) skip=1; break;; esac
  done
  [ -n "$skip" ] && continue
  mkdir -p "$OUT/$(dirname "$f")"
  ln -s "$SRC/$f" "$OUT/$f"
done
echo "select-sources: $(find "$OUT" -type l | wc -l) files of src/main/java in the build"
