#!/usr/bin/env python3
"""Writes RES/values/public.xml so that aapt gives every resource in RES the id R.java holds.

Usage: public_xml.py R.java RES   (run by the build on a copy of src/main/res)
"""
import os, re, sys

r_java, res = sys.argv[1], sys.argv[2]
ids = {}
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = int(m.group(2))

found = set()
layout_ids = set()
for folder in os.listdir(res):
    kind = folder.split('-')[0]
    for name in os.listdir(os.path.join(res, folder)):
        path = os.path.join(res, folder, name)
        text = open(path, encoding='utf-8', errors='ignore').read() if name.endswith('.xml') else ''
        if kind == 'values':
            for tag, n in re.findall(r'<(\w+(?:-\w+)?)\s+name="([^"]+)"', text):
                tag = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None}.get(tag, tag)
                if tag == 'item':
                    t = re.search(r'<item\s+name="%s"\s+type="(\w+)"|<item\s+type="(\w+)"\s+name="%s"' % (n, n), text)
                    tag = t and (t.group(1) or t.group(2))
                if tag:
                    found.add((tag, n))
        else:
            found.add((kind, name.split('.')[0]))
        layout_ids.update(re.findall(r'@\+id/(\w+)', text))

# aapt pins an id only where a values file declares it: declare those that only layouts give
new_ids = sorted(n for n in layout_ids if ('id', n) not in found)
found.update(('id', n) for n in new_ids)

out = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for (kind, name) in sorted(found):
    key = (kind, name.replace('.', '_'))
    if key in ids:
        out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[key]))
out.append('</resources>')
os.makedirs(os.path.join(res, 'values'), exist_ok=True)
with open(os.path.join(res, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('\n'.join(out) + '\n')
with open(os.path.join(res, 'values', 'ids_from_layouts.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s</resources>\n'
            % ''.join('    <item type="id" name="%s"/>\n' % n for n in new_ids))
