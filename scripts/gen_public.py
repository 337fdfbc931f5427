#!/usr/bin/env python3
"""Writes res/values/ids.xml (every @id/ the layouts use) and res/values/public.xml, which pins each
resource that src/main/res defines to the id that the first commit's R.java gives it."""
import os, re, glob

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main')
RES = os.path.join(ROOT, 'res')
r_java = open(os.path.join(ROOT, 'java', 'com', 'vellator', 'quchuan', 'R.java'), encoding='utf-8').read()

ids = {}
for block in re.finditer(r'class (\w+) \{(.*?)\n    \}', r_java, re.S):
    for name, value in re.findall(r'int (\w+) = (\d+);', block.group(2)):
        ids[(block.group(1), name)] = int(value)

defined = {}
used_ids = set()
value_files = [f for f in glob.glob(os.path.join(RES, 'values*', '*.xml'))
               if os.path.basename(f) not in ('public.xml', 'ids.xml')]
for f in value_files:
    text = open(f, encoding='utf-8').read()
    for tag, name in re.findall(r'<(string|color|dimen|style|string-array|array|integer-array|attr|declare-styleable)\s+name="([^"]+)"', text):
        kind = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
        if kind == 'declare-styleable':
            continue
        defined[(kind, name.replace('.', '_'))] = name
    for name in re.findall(r'<attr\s+name="([^":]+)"', text):
        defined[('attr', name)] = name
for folder in glob.glob(os.path.join(RES, '*')):
    kind = os.path.basename(folder).split('-')[0]
    if kind == 'values':
        continue
    for f in glob.glob(os.path.join(folder, '*')):
        defined[(kind, os.path.basename(f).split('.')[0])] = os.path.basename(f).split('.')[0]
        if f.endswith('.xml'):
            used_ids.update(re.findall(r'@\+?id/(\w+)', open(f, encoding='utf-8').read()))
for f in glob.glob(os.path.join(ROOT, 'AndroidManifest.xml')):
    used_ids.update(re.findall(r'@\+?id/(\w+)', open(f, encoding='utf-8').read()))
used_ids = {i for i in used_ids if ('id', i) in ids}
for i in used_ids:
    defined[('id', i)] = i

with open(os.path.join(RES, 'values', 'ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(used_ids):
        out.write('    <item type="id" name="%s"/>\n' % i)
    out.write('</resources>\n')

with open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name), xml_name in sorted(defined.items()):
        if (kind, name) in ids:
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, xml_name, ids[(kind, name)]))
    out.write('</resources>\n')
missing = sorted(k for k in defined if k not in ids and k[0] not in ('id',))
if missing:
    print('defined but not in R.java (no pinned id, the code cannot name them):', missing)
