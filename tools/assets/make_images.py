#!/usr/bin/env python3
"""Makes the placeholder images under src/main/assets: one solid shape each.

Usage: make_images.py <assets dir>
Flag atlases (images/flags_large/world.atlas, images/tiny-flags.atlas) get one solid rectangle per
country of the shipped geo.db, coloured from its code so flags tell apart; images/flag_icons/<code>.png
is the same colour. tiny-flags.atlas also holds the flags the sight title editors show beside each
language (LANGUAGE_FLAGS) where geo.db has no such country. The plain images are
solid squares or discs; the .jpg ones are written with Pillow (pip install pillow).
images/arms/<code>.png, the coats of arms, are solid portrait rectangles (as large as the fact
panels draw them) coloured from the code in another way than the flags, so arms tell apart from each
other and from the flag.
"""
import os
import sqlite3
import sys
import zlib

from pngatlas import atlas_page, atlas_region, write_png

ASSETS = sys.argv[1]


def png(path, w, h, pixel):
    write_png(path, w, h, b"".join(bytes(pixel(x, y)) for y in range(h) for x in range(w)))


def code_colour(code):
    h = zlib.crc32(code.encode()) & 0xffffff
    return (48 + (h & 0xbf), 48 + ((h >> 8) & 0xbf), 48 + ((h >> 16) & 0xbf))


def solid(rgb, a=255):
    return lambda x, y: (rgb[0], rgb[1], rgb[2], a)


def disc(rgb, w, h):
    def f(x, y):
        dx, dy = (x - w / 2 + 0.5) / (w / 2), (y - h / 2 + 0.5) / (h / 2)
        d = (dx * dx + dy * dy) ** 0.5
        return (rgb[0], rgb[1], rgb[2], int(255 * max(0.0, 1.0 - d)))
    return f


def flag_atlas(path, codes, fw, fh):
    folder, name = os.path.split(path)
    base = os.path.splitext(name)[0]
    per_row = 8
    w = per_row * (fw + 2)
    rows = (len(codes) + per_row - 1) // per_row
    h = 1
    while h < rows * (fh + 2):
        h *= 2
    cells = {}
    lines = atlas_page(base + ".png", w, h)
    for i, c in enumerate(codes):
        x, y = (i % per_row) * (fw + 2) + 1, (i // per_row) * (fh + 2) + 1
        cells[(x, y)] = code_colour(c)
        lines += atlas_region(c, x, y, fw, fh)

    def pixel(px, py):
        cx, cy = (px // (fw + 2)) * (fw + 2) + 1, (py // (fh + 2)) * (fh + 2) + 1
        rgb = cells.get((cx, cy))
        if rgb is None or px < cx or py < cy or px >= cx + fw or py >= cy + fh:
            return (0, 0, 0, 0)
        return (rgb[0], rgb[1], rgb[2], 255)
    png(os.path.join(folder, base + ".png"), w, h, pixel)
    open(path, "w").write("\n".join(lines) + "\n")


db = sqlite3.connect(os.path.join(ASSETS, "geo.db"))
codes = sorted(r[0] for r in db.execute("SELECT _id FROM countries"))
flag_atlas(os.path.join(ASSETS, "images", "flags_large", "world.atlas"), codes, 60, 40)
# Flags of the title languages (SightTitleEditor, SightTitleEditor2: findRegion("blr") ...).
LANGUAGE_FLAGS = ("blr bul cro cze den esp fin fra gbr ger hun ita ned nor pol por rou rus srb svk swe tur ukr").split()
flag_atlas(os.path.join(ASSETS, "images", "tiny-flags.atlas"), sorted(set(codes) | set(LANGUAGE_FLAGS)), 24, 16)

img = os.path.join(ASSETS, "images")
for c in codes:
    png(os.path.join(img, "flag_icons", c + ".png"), 48, 32, solid(code_colour(c)))
    png(os.path.join(img, "arms", c + ".png"), 180, 216, solid(code_colour("arms " + c)))
png(os.path.join(img, "aura.png"), 64, 64, disc((80, 200, 255), 64, 64))
png(os.path.join(img, "aura_hc.png"), 64, 64, disc((255, 90, 70), 64, 64))
png(os.path.join(img, "arc.png"), 64, 64, disc((255, 255, 255), 64, 64))
png(os.path.join(img, "logo.png"), 128, 64, solid((0, 170, 220)))
png(os.path.join(img, "logo_hc.png"), 128, 64, solid((220, 60, 50)))
png(os.path.join(img, "nowar.png"), 128, 64, solid((0, 87, 183)))
png(os.path.join(img, "libgdx.png"), 64, 32, solid((230, 60, 60)))
png(os.path.join(img, "wikipedia.png"), 32, 32, solid((240, 240, 240)))
png(os.path.join(img, "wikidata.png"), 32, 32, solid((50, 150, 90)))
png(os.path.join(img, "app_icon.png"), 64, 64, solid((0, 150, 200)))

jpgs = {os.path.join(img, "desc_%s.jpg" % n): c for n, c in [
    ("bc_en_0", (120, 60, 160)), ("bc_en_1", (140, 80, 180)), ("ext_en_0", (30, 140, 70)), ("ext_en_1", (50, 160, 90)),
    ("flag_en_0", (200, 60, 60)), ("fom_en_0", (200, 130, 30)), ("hc_en_0", (210, 50, 50)), ("ss_en_0", (110, 80, 210)),
    ("ss_en_1", (130, 100, 230))]}
jpgs[os.path.join(ASSETS, "avatars", "male.jpg")] = (60, 120, 200)
jpgs[os.path.join(ASSETS, "avatars", "female.jpg")] = (200, 90, 150)
from PIL import Image
for path, c in jpgs.items():
    os.makedirs(os.path.dirname(path), exist_ok=True)
    Image.new("RGB", (96, 64), c).save(path, "JPEG")
print(len(codes), "flags")
