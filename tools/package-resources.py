#!/usr/bin/env python3
"""Packages the app's resources with Debian's aapt so that their ids match the committed R.java.

aapt insists that type 0x01 of a package be "attr", while R.java (made by a newer tool for an
app without attributes) numbers its types from 0x01 = array. So the resources are packaged with
every type pinned one step up (attr then takes 0x01), and the APK is then moved back: the type
name pool is rotated so that attr comes last, each type chunk gets its id less one, and every
reference 0x7fTTEEEE in the resource table and the compiled XML is renumbered the same way.

usage: package-resources.py MANIFEST RES_DIR ASSETS_DIR FRAMEWORK_APK WORK_DIR OUT_APK
"""
import os, re, shutil, struct, subprocess, sys, zipfile


def shift_public(res, work):
    """Copies res/ to work/, with each public id's type one higher."""
    out = os.path.join(work, "res")
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(res, out)
    path = os.path.join(out, "values", "public.xml")
    text = open(path, encoding="utf-8").read()
    text = re.sub(r'id="0x7f([0-9a-fA-F]{2})([0-9a-fA-F]{4})"',
                  lambda m: 'id="0x7f%02x%s"' % (int(m.group(1), 16) + 1, m.group(2)), text)
    open(path, "w", encoding="utf-8").write(text)
    return out


def renumber(data, types):
    """Renumbers each aligned reference 0x7fTTEEEE: TT-1, and attr's 0x01 becomes the last type."""
    words = bytearray(data)
    for off in range(0, len(words) - 3, 4):
        value, = struct.unpack_from("<I", words, off)
        if value >> 24 == 0x7f and 1 <= (value >> 16) & 0xff <= types:
            t = (value >> 16) & 0xff
            t = types if t == 1 else t - 1
            struct.pack_into("<I", words, off, (value & 0xff00ffff) | t << 16)
    return bytes(words)


def move_table(arsc):
    data = bytearray(arsc)
    pos = struct.unpack_from("<H", data, 2)[0]          # past the table header
    pos += struct.unpack_from("<I", data, pos + 4)[0]   # past the global string pool
    package = pos
    assert struct.unpack_from("<H", data, package)[0] == 0x0200
    type_pool = package + struct.unpack_from("<I", data, package + 268)[0]
    count, = struct.unpack_from("<I", data, type_pool + 8)
    offsets = list(struct.unpack_from("<%dI" % count, data, type_pool + 28))
    struct.pack_into("<%dI" % count, data, type_pool + 28, *(offsets[1:] + offsets[:1]))
    end = package + struct.unpack_from("<I", data, package + 4)[0]
    chunk = package + struct.unpack_from("<H", data, package + 2)[0]
    while chunk < end:
        kind, _, size = struct.unpack_from("<HHI", data, chunk)
        if kind in (0x0201, 0x0202):                    # a type or a type spec
            data[chunk + 8] = count if data[chunk + 8] == 1 else data[chunk + 8] - 1
        chunk += size
    return renumber(bytes(data), count), count


def main(manifest, res, assets, framework, work, out):
    os.makedirs(os.path.join(work, "gen"), exist_ok=True)
    raw = os.path.join(work, "shifted.ap_")
    subprocess.run(["aapt", "package", "-f", "-M", manifest, "-S", shift_public(res, work),
                    "-A", assets, "-I", framework, "-J", os.path.join(work, "gen"), "-F", raw],
                   check=True)
    with zipfile.ZipFile(raw) as src:
        table, types = move_table(src.read("resources.arsc"))
        with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as dst:
            for item in src.infolist():
                data = src.read(item.filename)
                if item.filename == "resources.arsc":
                    dst.writestr(item.filename, table, zipfile.ZIP_STORED)
                    continue
                if item.filename.endswith(".xml") and data[:2] == b"\x03\x00":
                    data = renumber(data, types)
                dst.writestr(item, data)


if __name__ == "__main__":
    main(*sys.argv[1:7])
