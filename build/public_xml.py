#!/usr/bin/env python3
"""Writes <out>/values/public.xml: every resource that <res> defines, pinned to the id that R.java gives it,
so that the ids compiled into the code are the ids in the resource table. Usage: public_xml.py R.java res out"""
import os, re, sys
from xml.sax.saxutils import quoteattr

r_java, res, out = sys.argv[1:4]
ids, kind = {}, None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = int(m.group(2), 0)

VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
               'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'bool': 'bool', 'integer': 'integer'}
defined = set()
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        if kind != 'values':
            defined.add((kind, name.split('.')[0]))
        if not name.endswith('.xml'):
            continue
        text = open(path, encoding='utf-8').read()
        for rid in re.findall(r'@\+id/(\w+)', text):
            defined.add(('id', rid))
        if kind == 'values':
            for tag, attrs in re.findall(r'<([\w-]+)((?:\s+[\w:]+="[^"]*")*)\s*/?>', text):
                a = dict(re.findall(r'([\w:]+)="([^"]*)"', attrs))
                if 'name' not in a:
                    continue
                t = a.get('type') if tag == 'item' else VALUE_TYPES.get(tag)
                if t:
                    defined.add((t, a['name']))

lines, names = [], {}
for t, n in sorted(defined):
    rid = ids.get((t, n.replace('.', '_')))
    if rid is None:
        continue
    lines.append('    <public type="%s" name=%s id="0x%08x"/>' % (t, quoteattr(n), rid))
    if t == 'id':
        lines.append('    <item type="id" name=%s/>' % quoteattr(n))
os.makedirs(os.path.join(out, 'values'), exist_ok=True)
with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
