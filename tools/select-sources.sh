#!/usr/bin/env bash
# Run by Maven in generate-sources, before android-prepare.sh. Links the parts of src/main/java
# that tools/parts.txt lists into target/app-src, the source root that kotlinc and javac compile,
# and the tests of those parts (the same paths under src/test/java) into target/test-src.
# A line "stubs/path" takes that folder of stubs/ (stand-ins for outside code) into target/stubs-src.
# parts.txt: one path a line, relative to src/main/java (a folder or a file); a line "-path"
# leaves that path out again; # starts a comment. With "all" as the parts file (mvn -Dparts=all)
# every file is taken, less the "-" lines of tools/parts.txt; with a path (mvn -Dparts=/tmp/x.txt),
# that file's list.
set -euo pipefail
BASEDIR=$1; TARGET=$2; PARTS=$3
SRC=$BASEDIR/src/main/java; OUT=$TARGET/app-src; TSRC=$BASEDIR/src/test/java; TOUT=$TARGET/test-src
STUBS=$BASEDIR/stubs; SOUT=$TARGET/stubs-src
list=$BASEDIR/tools/parts.txt
case "$PARTS" in all|tools/parts.txt) ;; /*) list=$PARTS;; *) list=$BASEDIR/$PARTS;; esac
rm -rf "$OUT" "$TOUT" "$SOUT"; mkdir -p "$OUT" "$TOUT" "$SOUT"
includes=(); excludes=(); sincludes=(); sexcludes=()
while read -r line; do
  line=${line%%#*}; line=$(echo "$line" | xargs)
  [ -z "$line" ] && continue
  case "$line" in
    -stubs/*) sexcludes+=("${line#-stubs/}");;
    stubs/*) sincludes+=("${line#stubs/}");;
    -*) excludes+=("${line#-}");;
    *) includes+=("$line");;
  esac
done < "$list"
[ "$PARTS" = all ] && includes=(.) && sincludes=(.)
# a parts file of one's own that names no stubs takes them all
[ "$PARTS" != tools/parts.txt ] && [ ${#sincludes[@]} -eq 0 ] && sincludes=(.)
link() { # link ROOT DEST INCLUDES EXCLUDES: the listed files under ROOT, less the excluded ones
  local root=$1 dest=$2 inc
  local -n incs=$3 exs=$4
  [ -d "$root" ] || return 0
  cd "$root"
  for inc in "${incs[@]}"; do
    [ -e "$inc" ] || continue
    find "$inc" -type f \( -name '*.kt' -o -name '*.java' \)
  done | sed 's#^\./##' | sort -u | while read -r f; do
    skip=
    for ex in "${exs[@]}"; do
      case "$f" in "$ex"|"$ex"/*) skip=1; break;; esac
    done
    [ -n "$skip" ] && continue
    mkdir -p "$dest/$(dirname "$f")"
    ln -s "$root/$f" "$dest/$f"
  done
}
for inc in "${includes[@]}"; do
  [ -e "$SRC/$inc" ] || { echo "select-sources: $inc (in the parts list) does not exist" >&2; exit 1; }
done
for inc in "${sincludes[@]}"; do
  [ -e "$STUBS/$inc" ] || { echo "select-sources: stubs/$inc (in the parts list) does not exist" >&2; exit 1; }
done
link "$SRC" "$OUT" includes excludes
link "$TSRC" "$TOUT" includes excludes
link "$STUBS" "$SOUT" sincludes sexcludes
echo "select-sources: $(find "$OUT" -type l | wc -l) files of src/main/java, $(find "$SOUT" -type l | wc -l) of stubs/ and $(find "$TOUT" -type l | wc -l) of src/test/java in the build"
