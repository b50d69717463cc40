#!/usr/bin/env python3
"""Resolve AndroidX (Google) dependencies the way Gradle would and write them, flattened, into pom.xml.

Why: androidx POMs are written for Gradle. Plain Maven (nearest-wins, type-sensitive) on them
  * keeps old and new copies of one library side by side (lifecycle-runtime:aar:2.6.2 next to
    lifecycle-runtime-android:aar:2.8.x, compose runtime 1.0.1 next to 1.7.8),
  * asks for <a>-android *.jar files that do not exist (KMP poms omit <type>aar</type>),
  * fails on exact ranges like [1.7.8] (no maven-metadata.xml served) and on range conflicts.
This script walks the POMs itself: highest requested version wins (plus the version constraints
KMP roots publish in <dependencyManagement>), the real packaging (aar/jar) is taken from each
artifact's own POM, KMP "root" modules (whose POM depends on <a>-android) are skipped, and every
entry is written with <exclusions>*</exclusions> so Maven takes the list as is.
Non-androidx dependencies (kotlin-stdlib, coroutines, guava...) are written without exclusions:
Maven resolves those normally.

Usage: python3 tools/android-lock.py android-deps.txt pom.xml
  android-deps.txt: one groupId:artifactId:version per line (# comments allowed).
It downloads missing POMs with Maven (one `mvn dependency:resolve` per round) and rewrites the
part of pom.xml between <!-- BEGIN android-lock --> and <!-- END android-lock -->.
"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET
from collections import defaultdict

M2 = os.path.expanduser(os.environ.get('M2_REPO', '~/.m2/repository'))
NS = '{http://maven.apache.org/POM/4.0.0}'
ANDROID_GROUPS = ('androidx.', 'com.google.android.material', 'com.google.android.gms', 'com.android.',
                  # AAR libraries whose POMs pull AndroidX: walked the same way
                  'com.google.android.flexbox', 'com.github.bumptech.glide', 'eu.davidea', 'com.airbnb.android',
                  'com.facebook.shimmer', 'com.tbuonomo', 'com.jakewharton.timber', 'com.jaredrummler', 'me.leolin',
                  'io.reactivex.rxjava2', 'io.coil-kt', 'com.google.accompanist')
# never follow these (Gradle-only metadata / test helpers listed in KMP poms)
IGNORE = {('org.jetbrains.kotlin', 'kotlin-stdlib-common'), ('org.jetbrains.kotlin', 'kotlin-test-common'),
          ('org.jetbrains.kotlin', 'kotlin-test-annotations-common'),
          # Compose Multiplatform roots in coil's POMs: on Android they are the androidx.compose modules
          ('org.jetbrains.compose.foundation', 'foundation')}


def is_android(g):
    return g.startswith(ANDROID_GROUPS)


def vkey(v):
    parts = re.split(r'[.\-]', v)
    out = []
    for p in parts:
        if p.isdigit():
            out.append((2, int(p), ''))
        else:  # alpha01 < beta < rc < release
            out.append((0 if re.match(r'(alpha|beta|rc|dev)', p) else 1, 0, p))
    return out


def vmax(a, b):
    if a is None:
        return b
    return a if vkey(a) >= vkey(b) else b


def clean_version(v):
    v = (v or '').strip()
    m = re.match(r'^[\[(]([^,\])]*)(?:,([^\])]*))?[\])]$', v)
    if m:
        lo, hi = m.group(1), m.group(2)
        return (hi or lo).strip() or lo.strip()
    return v


def pom_path(g, a, v):
    return os.path.join(M2, g.replace('.', '/'), a, v, f'{a}-{v}.pom')


def fetch_poms(coords):
    """Download the POMs of coords (g,a,v) with one Maven run; return the set that failed."""
    coords = [c for c in coords if not os.path.exists(pom_path(*c))]
    if not coords:
        return set()
    failed = set()
    while coords:
        deps = ''.join(
            f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
            f'<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
            f'</exclusion></exclusions></dependency>' for g, a, v in coords)
        pom = ('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
               '<groupId>tmp</groupId><artifactId>tmp-lock</artifactId><version>1</version>'
               f'<packaging>pom</packaging><dependencies>{deps}</dependencies></project>')
        d = tempfile.mkdtemp()
        open(os.path.join(d, 'pom.xml'), 'w').write(pom)
        r = subprocess.run(['mvn', '-B', '-q', '-f', os.path.join(d, 'pom.xml'), 'dependency:resolve'],
                           capture_output=True, text=True)
        if r.returncode == 0:
            break
        miss = re.findall(r'([\w.\-]+):([\w.\-]+):pom:([\w.\-]+)', r.stdout)
        miss = {m for m in miss if m in set(coords) and not os.path.exists(pom_path(*m))}
        if not miss:
            sys.exit('maven failed:\n' + r.stdout[-3000:])
        failed |= miss
        coords = [c for c in coords if c not in miss]
    return failed


_pom_cache = {}


def read_pom(g, a, v):
    key = (g, a, v)
    if key in _pom_cache:
        return _pom_cache[key]
    root = ET.parse(pom_path(g, a, v)).getroot()
    def t(el, name, default=None):
        x = el.find(NS + name)
        return x.text.strip() if x is not None and x.text else default
    props = {'project.version': v, 'pom.version': v}
    pe = root.find(NS + 'properties')
    if pe is not None:
        for p in pe:
            props[p.tag.replace(NS, '')] = (p.text or '').strip()
    def sub(s):
        return re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s or '')
    deps = []
    de = root.find(NS + 'dependencies')
    for d in (de if de is not None else []):
        scope = t(d, 'scope', 'compile')
        if scope not in ('compile', 'runtime') or t(d, 'optional') == 'true':
            continue
        excl = set()
        ex = d.find(NS + 'exclusions')
        for e in (ex if ex is not None else []):
            excl.add((t(e, 'groupId'), t(e, 'artifactId')))
        deps.append((sub(t(d, 'groupId')), sub(t(d, 'artifactId')), clean_version(sub(t(d, 'version'))), excl))
    cons = []
    dm = root.find(NS + 'dependencyManagement')
    if dm is not None and dm.find(NS + 'dependencies') is not None:
        for d in dm.find(NS + 'dependencies'):
            cons.append((sub(t(d, 'groupId')), sub(t(d, 'artifactId')), clean_version(sub(t(d, 'version')))))
    res = (t(root, 'packaging', 'jar'), deps, cons)
    _pom_cache[key] = res
    return res


def resolve(roots):
    best = {}        # (g,a) -> version
    for g, a, v in roots:
        best[(g, a)] = vmax(best.get((g, a)), v)
    missing = set()
    for rnd in range(50):
        # make sure every selected android POM is present
        need = [(g, a, v) for (g, a), v in best.items() if is_android(g) and (g, a, v) not in missing]
        missing |= fetch_poms(need)
        changed = False
        reach = {}
        stack = [((g, a), frozenset()) for g, a, _ in roots]
        seen = set()
        while stack:
            ga, excl = stack.pop()
            if ga in seen:
                continue
            seen.add(ga)
            v = best[ga]
            reach[ga] = v
            if not is_android(ga[0]) or (ga[0], ga[1], v) in missing:
                continue
            if not os.path.exists(pom_path(ga[0], ga[1], v)):
                changed = True          # fetched next round
                continue
            pkg, deps, cons = read_pom(ga[0], ga[1], v)
            for cg, ca0, cv in cons:         # Gradle-style constraints: raise only if present
                for ca in (ca0, ca0 + '-android'):
                    if (cg, ca) in best and cv and vkey(cv) > vkey(best[(cg, ca)]):
                        best[(cg, ca)] = cv; changed = True
            for dg, da, dv, dex in deps:
                if (dg, da) in IGNORE or (dg, da) in excl or (dg, '*') in excl or not dv:
                    continue
                nb = vmax(best.get((dg, da)), dv)
                if best.get((dg, da)) != nb:
                    best[(dg, da)] = nb; changed = True
                stack.append(((dg, da), excl | frozenset(dex)))
        if not changed:
            return reach, missing
    sys.exit('no fixpoint')


def main():
    spec, pomfile = sys.argv[1], sys.argv[2]
    roots = []
    for line in open(spec):
        line = line.split('#')[0].strip()
        if line:
            g, a, v = line.split(':')[:3]
            roots.append((g, a, v))
    reach, missing = resolve(roots)
    entries, report = [], []
    for (g, a), v in sorted(reach.items()):
        if (g, a, v) in missing:
            report.append(f'MISSING {g}:{a}:{v}')
            continue
        if g == 'org.jetbrains.kotlin':
            report.append(f'skip {g}:{a}:{v} (the pom pins Kotlin itself)')
            continue
        if not is_android(g) and a.endswith('-jvm') and (g, a[:-4]) in reach:
            report.append(f'skip {g}:{a}:{v} (Maven takes it from {a[:-4]} at that version)')
            continue
        if not is_android(g):
            entries.append(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version></dependency>')
            report.append(f'jar  {g}:{a}:{v} (transitive deps resolved by Maven)')
            continue
        pkg, deps, _ = read_pom(g, a, v)
        if any(dg == g and da in (a + '-android', a + '-jvm') for dg, da, _, _ in deps):
            report.append(f'root {g}:{a}:{v} (KMP root, classes are in {a}-android/-jvm)')
            continue
        typ = 'aar' if pkg == 'aar' else 'jar'
        tt = '<type>aar</type>' if typ == 'aar' else ''
        entries.append(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{tt}'
                       '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
        report.append(f'{typ:4} {g}:{a}:{v}')
    s = open(pomfile).read()
    block = '<!-- BEGIN android-lock (generated by tools/android-lock.py from android-deps.txt; do not edit) -->\n    ' + \
            '\n    '.join(entries) + '\n    <!-- END android-lock -->'
    s2 = re.sub(r'<!-- BEGIN android-lock.*?<!-- END android-lock -->', lambda m: block, s, flags=re.S)
    if s2 == s and block not in s:
        sys.exit('markers <!-- BEGIN android-lock --> ... <!-- END android-lock --> not found in ' + pomfile)
    open(pomfile, 'w').write(s2)
    print('\n'.join(report))


if __name__ == '__main__':
    main()
