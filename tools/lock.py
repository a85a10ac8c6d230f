#!/usr/bin/env python3
"""Maintenance tool (not run by the build): turn the top-level libraries in TOP into the
flat, fully resolved dependency list between <!-- BEGIN lock --> and <!-- END lock --> in
../pom.xml (and tools/lock.txt), each entry with its real type (aar/jar) and with
transitive resolution switched off.
Why: androidx/Google POMs name AARs without <type>aar</type> (Maven then asks for a .jar
that does not exist), pin sibling modules with hard ranges like [2.8.7] that conflict, and
the registry here serves only some versions (ranges need maven-metadata that lacks them).
How: Maven's own dependency collection (maven-dependency-plugin 3.x 'tree', which reads
POMs only) on a scratch pom; hard-range conflicts are pinned, each library family is
aligned to one version (as Gradle would), then the real type of every node is read from
its POM <packaging>, pom-only and metadata-only (Kotlin multiplatform root) artifacts are
dropped, and a flat resolve proves every file exists.
Usage: python3 tools/lock.py   (needs mvn; takes ~30 s warm)
"""
import re, subprocess, os, sys, json, zipfile
HERE = os.path.dirname(os.path.abspath(__file__))
WORK = os.path.join(HERE, '..', 'target', 'lockwork'); os.makedirs(WORK, exist_ok=True)
M2 = os.path.expanduser('~/.m2/repository')
KOTLIN = '2.2.21'
TOP = [  # g:a:version:type:scope
 'org.jetbrains.kotlin:kotlin-stdlib:%s:jar:compile' % KOTLIN,
 'org.jetbrains.kotlinx:kotlinx-coroutines-android:1.9.0:jar:compile',
 'androidx.core:core-ktx:1.15.0:aar:compile',
 'androidx.activity:activity-compose:1.9.3:aar:compile',
 'androidx.lifecycle:lifecycle-runtime-ktx:2.8.7:aar:compile',
 'androidx.lifecycle:lifecycle-runtime-compose:2.8.7:aar:compile',
 'androidx.lifecycle:lifecycle-viewmodel-compose:2.8.7:aar:compile',
 'androidx.compose.ui:ui:1.7.6:aar:compile',
 'androidx.compose.ui:ui-graphics:1.7.6:aar:compile',
 'androidx.compose.ui:ui-tooling-preview:1.7.6:aar:compile',
 'androidx.compose.foundation:foundation:1.7.6:aar:compile',
 'androidx.compose.material3:material3:1.3.1:aar:compile',
 'androidx.compose.material:material-icons-extended:1.7.6:aar:compile',
 'androidx.navigation:navigation-compose:2.8.5:aar:compile',
 'io.coil-kt:coil-compose:2.7.0:aar:compile',
 'com.squareup.retrofit2:retrofit:2.11.0:jar:compile',
 'com.squareup.retrofit2:converter-gson:2.11.0:jar:compile',
 'com.squareup.okhttp3:okhttp:4.12.0:jar:compile',
 'com.google.maps.android:maps-compose:6.6.0:aar:compile',
 'com.google.android.gms:play-services-maps:19.0.0:aar:compile',
 'junit:junit:4.13.2:jar:test',
 'org.robolectric:robolectric:4.18.1:jar:test',
 'androidx.compose.ui:ui-test-junit4:1.7.6:aar:test',
 'androidx.compose.ui:ui-test-manifest:1.7.6:aar:test',
 'com.squareup.okhttp3:mockwebserver:4.12.0:jar:test',
]
def family_version(g, a):
    """one version per library family (what Gradle's alignment would give)"""
    if g == 'androidx.compose.material3': return '1.3.1'
    if g.startswith('androidx.compose.'): return '1.7.6'
    if g == 'androidx.lifecycle': return '2.8.7'
    if g == 'androidx.navigation': return '2.8.5'
    if g == 'androidx.activity': return '1.9.3'
    if g == 'androidx.core' and a in ('core', 'core-ktx'): return '1.15.0'
    if g == 'androidx.collection': return '1.4.2'  # 1.4.0 of collection-ktx is not served
    if g == 'org.jetbrains.kotlin' and a.startswith('kotlin-stdlib'): return KOTLIN
    if g == 'org.jetbrains.kotlinx' and a.startswith('kotlinx-coroutines-'): return '1.9.0'
    return None
EXTRA_MGMT = ['androidx.compose:compose-bom:2024.12.01:pom:import',
              'org.robolectric:nativeruntime-dist-compat:1.0.19:jar:']
pins_file = os.path.join(HERE, 'lock-pins.json')
pins = json.load(open(pins_file)) if os.path.exists(pins_file) else {}

def vkey(s):
    return [int(x) if x.isdigit() else -1 for x in re.split(r'[.\-]', s)]

def dep(g, a, v, t='jar', s='', excl=False):
    x = '<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>' % (g, a, v)
    if t != 'jar': x += '<type>%s</type>' % t
    if s: x += '<scope>%s</scope>' % s
    if excl: x += '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
    return x + '</dependency>'

def discovery_pom():
    mg = [dep(*m.split(':')[:4], s=m.split(':')[4]) for m in EXTRA_MGMT]
    for k, v in sorted(pins.items()):
        g, a, t = k.split(':'); mg.append(dep(g, a, v, t))
    ds = [dep(*t.split(':')) for t in TOP]
    return ('<project><modelVersion>4.0.0</modelVersion><groupId>lock</groupId><artifactId>lock</artifactId><version>1</version>'
            '<dependencyManagement><dependencies>%s</dependencies></dependencyManagement><dependencies>%s</dependencies></project>'
            % ('\n'.join(mg), '\n'.join(ds)))

def mvn(args, cwd):
    return subprocess.run(['mvn', '-B'] + args, cwd=cwd, capture_output=True, text=True).stdout

TREE = 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree'
for it in range(80):
    open(os.path.join(WORK, 'pom.xml'), 'w').write(discovery_pom())
    out = mvn([TREE, '-DoutputFile=tree.txt'], WORK)
    if 'BUILD SUCCESS' in out:
        seen = {}
        for line in open(os.path.join(WORK, 'tree.txt')).read().splitlines()[1:]:
            q = re.sub(r'^[|+\\\- ]*', '', line).split(' ')[0].split(':')
            if len(q) < 5: continue
            seen.setdefault((q[0], q[1]), set()).add((q[2], q[-2]))
        added = False
        for (g, a), tv in seen.items():
            want = family_version(g, a) or max((v for _, v in tv), key=vkey)
            for t, v in tv:
                k = '%s:%s:%s' % (g, a, t)
                if v != want and pins.get(k) != want:
                    pins[k] = want; added = True; print('align', k, v, '->', want)
        if not added: break
        continue
    added = False
    m = re.search(r'Could not resolve version conflict among \[(.*?)\] ->', out)
    if m:
        for ch in re.split(r', (?=[\w.\-]+:[\w.\-]+:(?:jar|aar):)', m.group(1)):
            g, a, t, v = re.findall(r'([\w.\-]+):([\w.\-]+):(jar|aar|pom):([\[\]\(\),\w.\-]+)', ch)[-1]
            vs = [re.sub(r'[\[\]\(\)]', '', x) for x in re.findall(r':(?:jar|aar):([\[\]\(\),\w.\-]+)', m.group(1))]
            ver = family_version(g, a) or max((x.split(',')[0] for x in vs), key=lambda s: [int(p) if p.isdigit() else -1 for p in re.split(r'[.\-]', s)])
            k = '%s:%s:%s' % (g, a, t)
            if k not in pins: pins[k] = ver; added = True; print('pin', k, ver)
    m = re.search(r'No versions available for ([\w.\-]+):([\w.\-]+):(jar|aar):([\[\]\(\),\w.\-]+) within', out)
    if m:
        g, a, t, v = m.groups(); k = '%s:%s:%s' % (g, a, t)
        if k not in pins: pins[k] = family_version(g, a) or re.sub(r'[\[\]\(\)]', '', v.split(',')[0]); added = True; print('pin', k, pins[k])
    if not added:
        sys.exit('\n'.join(l for l in out.splitlines() if 'ERROR' in l)[:4000])
json.dump(pins, open(pins_file, 'w'), indent=1, sort_keys=True)

# parse the collected tree: lines like "+- g:a:type:version:scope"
nodes = {}
for line in open(os.path.join(WORK, 'tree.txt')).read().splitlines()[1:]:
    coord = re.sub(r'^[|+\\\- ]*', '', line).split(' ')[0]
    p = coord.split(':')
    if len(p) == 5: g, a, t, v, s = p
    elif len(p) == 6: g, a, t, _, v, s = p
    else: continue
    key = (g, a)
    s = 'test' if s == 'test' else ('provided' if s == 'provided' else 'compile')
    prev = nodes.get(key)
    if prev:  # keep the widest scope
        if prev[2] == 'test' and s != 'test': nodes[key] = (t, v, s)
    else: nodes[key] = (t, v, s)

def packaging(g, a, v):
    f = os.path.join(M2, g.replace('.', '/'), a, v, '%s-%s.pom' % (a, v))
    try:
        t = open(f).read()
    except OSError:
        return None
    m = re.search(r'<packaging>([^<]+)</packaging>', t)
    return m.group(1) if m else 'jar'

res = []
for (g, a), (t, v, s) in sorted(nodes.items()):
    pk = packaging(g, a, v)
    if pk == 'pom':
        print('drop (pom only)', g, a, v); continue
    real = 'aar' if pk == 'aar' else t
    res.append([g, a, real, v, s, t])
# download everything once, flat, to learn which aar-packaged roots are only metadata jars
def flat_pom(items):
    ds = [dep(g, a, v, t, s if s != 'compile' else '', excl=True) for g, a, t, v, s, *_ in items]
    return ('<project><modelVersion>4.0.0</modelVersion><groupId>lock</groupId><artifactId>flat</artifactId><version>1</version>'
            '<dependencies>%s</dependencies></project>' % '\n'.join(ds))
for it in range(10):
    open(os.path.join(WORK, 'pom.xml'), 'w').write(flat_pom(res))
    out = mvn(['org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve'], WORK)
    if 'BUILD SUCCESS' in out: break
    err = [l for l in out.splitlines() if 'Could not resolve dependencies' in l]
    missing = set(re.findall(r'([\w.\-]+):([\w.\-]+):(aar|jar):([\w.\-]+)', err[0].split('Could not resolve dependencies for project')[1].split(':', 3)[-1])) if err else set()
    if not missing: sys.exit('\n'.join(l for l in out.splitlines() if 'ERROR' in l)[:4000])
    for r in list(res):
        if (r[0], r[1], r[2], r[3]) in missing:
            if len(r) > 6 or packaging(r[0], r[1], r[3]) == 'pom':
                print('drop (no jar, no aar)', r[:4]); res.remove(r); continue
            print('flip', r[:4]); r[2] = 'jar' if r[2] == 'aar' else 'aar'; r.append('flipped')
# drop Kotlin-multiplatform roots: jars with no classes, AARs with no classes/res/libs/assets
import io
final = []
for g, a, t, v, s, *_ in res:
    f = os.path.join(M2, g.replace('.', '/'), a, v, '%s-%s.%s' % (a, v, t))
    if t == 'aar':
        with zipfile.ZipFile(f) as z:
            names = z.namelist()
            inner = zipfile.ZipFile(io.BytesIO(z.read('classes.jar'))).namelist() if 'classes.jar' in names else []
            if not any(n.endswith('.class') for n in inner) and not any(n.startswith(('res/', 'libs/', 'assets/', 'jni/')) and not n.endswith('/') for n in names):
                print('drop empty aar', g, a, v); continue
    if t == 'jar':
        with zipfile.ZipFile(f) as z:
            names = z.namelist()
            if not any(n.endswith('.class') for n in names) and not any(n.startswith(('native/', 'lib/')) or n.endswith(('.so', '.dylib', '.dll')) for n in names):
                print('drop metadata-only', g, a, v); continue
    final.append('%s:%s:%s:%s:%s' % (g, a, t, v, s))
open(os.path.join(HERE, 'lock.txt'), 'w').write('\n'.join(final) + '\n')
print(len(final), 'entries;', sum(':aar:' in x for x in final), 'aar')

# write the flat list into ../pom.xml between the markers
pom = os.path.join(os.path.dirname(HERE), 'pom.xml')
if os.path.exists(pom):
    lines = []
    for e in final:
        g, a, t, v, s = e.split(':')
        lines.append('    ' + dep(g, a, v, t, '' if s == 'compile' else s, excl=True))
    text = open(pom).read()
    a, b = text.index('<!-- BEGIN lock -->'), text.index('    <!-- END lock -->')
    text = text[:a] + '<!-- BEGIN lock -->\n' + '\n'.join(lines) + '\n' + text[b:]
    open(pom, 'w').write(text)
    print('updated', pom)
