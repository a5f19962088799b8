#!/usr/bin/env python3
"""Makes the globe models src/main/assets/00b.g3db (drawn) and 00s.g3db (collision shapes).

Usage: make_models.py <assets dir>
Each country of the shipped geo.db gets one node, named by its code, holding a plain shape: an
octagon lying on the globe (radius 30) around its capital, one mesh part of 8 triangles. The vertex
layout is POSITION + NORMAL, as GlobeModelBuilder expects. Both files hold the same nodes; the game
draws 00b and builds Bullet shapes from the nodes of 00s. Written as UBJSON in the g3dj layout that
libGDX's G3dModelLoader reads.
"""
import math
import os
import sqlite3
import struct
import sys

ASSETS = sys.argv[1]
RADIUS = 30.0
PATCH = 1.6  # degrees of arc from the centre to the octagon's corners


def ub(v):
    """UBJSON as com.badlogic.gdx.utils.UBJsonReader reads it."""
    if isinstance(v, dict):
        out = b"{"
        for k, x in v.items():
            kb = k.encode()
            out += b"i" + bytes([len(kb)]) + kb + ub(x)
        return out + b"}"
    if isinstance(v, (list, tuple)):
        return b"[" + b"".join(ub(x) for x in v) + b"]"
    if isinstance(v, bool):
        return b"T" if v else b"F"
    if isinstance(v, int):
        return b"l" + struct.pack(">i", v)
    if isinstance(v, float):
        return b"d" + struct.pack(">f", v)
    if isinstance(v, str):
        b = v.encode()
        return b"S" + b"l" + struct.pack(">i", len(b)) + b
    raise TypeError(v)


def rot(v, axis, deg):
    a = math.radians(deg)
    c, s = math.cos(a), math.sin(a)
    x, y, z = v
    if axis == "Z":
        return (x * c - y * s, x * s + y * c, z)
    # about Y, as libGDX's Vector3.rotate(Vector3.Y, deg)
    return (x * c + z * s, y, -x * s + z * c)


def point(lat, lon, r=RADIUS):
    v = rot(rot((1.0, 0.0, 0.0), "Z", lat), "Y", lon)
    return (v[0] * r, v[1] * r, v[2] * r)


def model(countries):
    meshes, nodes = [], []
    for code, lat, lon in countries:
        verts = []
        ring = [(lat + PATCH * math.sin(math.radians(45 * i)), lon + PATCH * math.cos(math.radians(45 * i))) for i in range(8)]
        for la, lo in [(lat, lon)] + ring:
            p = point(la, lo)
            n = [c / RADIUS for c in p]
            verts += [float(x) for x in p] + [float(x) for x in n]
        idx = []
        for i in range(8):
            idx += [0, 1 + i, 1 + (i + 1) % 8]
        meshes.append({"id": "mesh_" + code, "attributes": ["POSITION", "NORMAL"], "vertices": verts,
                       "parts": [{"id": "part_" + code, "type": "TRIANGLES", "indices": idx}]})
        nodes.append({"id": code, "parts": [{"meshpartid": "part_" + code, "materialid": "default"}]})
    return {"version": [0, 1], "id": "", "meshes": meshes,
            "materials": [{"id": "default", "diffuse": [0.45, 0.45, 0.55], "opacity": 1.0}],
            "nodes": nodes, "animations": []}


db = sqlite3.connect(os.path.join(ASSETS, "geo.db"))
rows = db.execute("SELECT c._id, ci.latitude, ci.longitude FROM countries c JOIN cities ci "
                  "ON ci.country_id = c._id AND ci.capital = 1 ORDER BY c._id").fetchall()
seen, countries = set(), []
for code, lat, lon in rows:
    if code not in seen:
        seen.add(code)
        countries.append((code, float(lat), float(lon)))
data = ub(model(countries))
for name in ("00b.g3db", "00s.g3db"):
    open(os.path.join(ASSETS, name), "wb").write(data)
print(len(countries), "country nodes")
