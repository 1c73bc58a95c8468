#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml (every R.id) and public.xml, which pins each
resource that R.java names and res/ defines to R's id, so aapt keeps R's numbers."""
import os, re, glob
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(root, 'src/main/res')
rjava = os.path.join(root, 'src/main/java/com/lenovo/leos/dc/portal/R.java')

ids, cur = {}, None
for line in open(rjava, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        cur = m.group(1)
        continue
    m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
    if m and cur and cur != 'styleable':
        ids.setdefault(cur, {})[m.group(1)] = int(m.group(2), 0)

defined = set()
for d in glob.glob(os.path.join(res, '*')):
    kind = os.path.basename(d).split('-')[0]
    for f in glob.glob(os.path.join(d, '*')):
        name = os.path.basename(f)
        if kind != 'values':
            defined.add((kind, name.split('.')[0]))
            if name.endswith('.xml'):
                for n in re.findall(r'@\+id/(\w+)', open(f, encoding='utf-8').read()):
                    defined.add(('id', n))
            continue
        if name in ('public.xml', 'ids.xml'):
            continue
        text = open(f, encoding='utf-8').read()
        for tag, n in re.findall(r'<(\w+(?:-\w+)?)\s+name="(\w+)"', text):
            if tag == 'item':
                continue
            tag = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None}.get(tag, tag)
            if tag:
                defined.add((tag, n))
        for n in re.findall(r'<attr\s+name="(\w+)"', text):
            defined.add(('attr', n))
        for typ, n in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
            defined.add((typ, n))
        for n, typ in re.findall(r'<item\s+name="(\w+)"\s+type="(\w+)"', text):
            defined.add((typ, n))

missing = sorted('%s/%s' % d for d in defined if d[0] != 'id' and d[1] not in ids.get(d[0], {}))
if missing:
    raise SystemExit('public_xml.py: res/ defines resources that R.java lacks (add them to R): ' + ', '.join(missing))
for n in ids.get('id', {}):
    defined.add(('id', n))


def write(name, lines):
    path = os.path.join(res, 'values', name)
    text = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join(lines) + '</resources>\n'
    if os.path.exists(path) and open(path, encoding='utf-8').read() == text:
        return
    tmp = os.path.join(res, 'values', '.%s.%d' % (name, os.getpid()))
    with open(tmp, 'w', encoding='utf-8') as f:
        f.write(text)
    os.replace(tmp, path)


write('ids.xml', ['    <item type="id" name="%s"/>\n' % n for n in sorted(ids.get('id', {}))])
write('public.xml', ['    <public type="%s" name="%s" id="0x%08x"/>\n' % (typ, n, v)
                     for typ in sorted(ids) for n, v in sorted(ids[typ].items(), key=lambda e: e[1])
                     if (typ, n) in defined])
