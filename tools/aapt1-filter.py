#!/usr/bin/env python3
"""Rewrites a copy of an AAR's res/ folder for Debian's aapt (v1), which knows only API 29 and
none of aapt2's syntax. Called by android-prepare.sh on target/aar-res/<aar>.
  * <id name="x"/> (aapt2 form)            -> <item type="id" name="x"/>
  * <attr name="android:lStar"/> (API 31)  -> a library attr android_lStar (so androidx.core's
    R.styleable.ColorStateListItem_android_lStar exists); android:lStar="..." values are dropped
  * <macro name="m">value</macro>          -> every @macro/m is replaced by its value; the macro goes
  * an attr named twice in one <declare-styleable> (aapt2 merges them) -> the first one stays
  * a framework attr given a format again (<attr format=".." name="android:x"/>) -> no format
  * @id/x in a layout that declares no x (aapt2 allows it)            -> @+id/x
  * a fraction in a <dimen> (<dimen name="x">30%</dimen>; aapt2 only) -> 16dp
  * folders for API 30 and above (-v30, -v31, ...: unknown to an API 29 framework) are dropped
"""
import os, re, shutil, sys

root = sys.argv[1]
for d in os.listdir(root):
    m = re.search(r'-v(\d+)$', d)
    if m and int(m.group(1)) > 29:
        shutil.rmtree(os.path.join(root, d))
files = [os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith('.xml')]
texts = {f: open(f, encoding='utf-8').read() for f in files}

macros = {}
for t in texts.values():
    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', t):
        macros[m.group(1)] = m.group(2).strip()

def expand(v, depth=0):
    return re.sub(r'@macro/([\w.]+)', lambda m: expand(macros[m.group(1)], depth + 1) if depth < 10 else m.group(0), v)

def dedupe_styleables(t):
    def fix(m):
        seen, out = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr name="([^"]+)"', line)
            if a and '<declare-styleable' not in line:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
            out.append(line)
        return '\n'.join(out)
    return re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', fix, t, flags=re.S)

for f, t in texts.items():
    n = t
    n = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', n)
    n = re.sub(r'\s*android:lStar="[^"]*"', '', n)
    n = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', n)
    n = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', n)
    n = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', n)
    n = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', n)
    n = re.sub(r'(<dimen name="[^"]+">)[\d.]+%(</dimen>)', r'\g<1>16dp\2', n)
    if os.sep + 'layout' in f:
        n = n.replace('"@id/', '"@+id/')
    if macros and '@macro/' in n:
        n = expand(n)
    if '<declare-styleable' in n:
        n = dedupe_styleables(n)
    if n != t:
        open(f, 'w', encoding='utf-8').write(n)
