#!/usr/bin/env python3
"""Makes the placeholder skins under src/main/assets/skins: one atlas page of solid squares (one
per drawable name the code asks the skins for) and a skin JSON with the styles the code looks up.

Usage: make_skins.py <java source dir> <assets dir>
The style and drawable names are read from the Java sources (skin.getDrawable("x"),
new Label(text, skin, "x"), skin.get("x", XStyle.class), ...), plus every hyphenated string
literal, since some screens pass style names through variables. Colours come from the words in a
name (cyan, gold, red ...), so styles stay apart and text stays readable on the dark background.
The language skin gets no fonts from its loader, so it names libGDX's own lsans-15 bitmap font.
"""
import glob
import json
import os
import re
import sys
import zlib

from pngatlas import atlas_page, atlas_region, write_png

SRC, ASSETS = sys.argv[1], sys.argv[2]

CLASSES = ("Label TextButton ImageButton ImageTextButton CheckBox TextField TextArea ScrollPane "
           "ProgressBar Slider SelectBox List Window Dialog Touchpad Tree SplitPane Button TextFieldMod").split()
KEPT = ("Label", "TextButton", "Button", "ScrollPane", "TextField", "TextFieldMod")
styles = {c: set() for c in KEPT}
drawables = set()
literals = set()
for path in glob.glob(os.path.join(SRC, "**", "*.java"), recursive=True):
    s = open(path, encoding="utf-8", errors="replace").read()
    for m in re.finditer(r'new (%s)(?:<[^>]*>)?\(([^;]*?)\)\s*[;).]' % "|".join(CLASSES), s):
        cls, args = m.group(1), m.group(2).strip()
        if not re.search(r'[sS]kin', args):
            continue
        sk = re.search(r'[sS]kin\w*(?:\(\))?\s*,\s*"([^"]+)"$', args)
        name = sk.group(1) if sk else ("default" if re.search(r'[sS]kin\w*(?:\(\))?$', args) else None)
        if name:
            styles.setdefault("TextField" if cls in ("TextArea",) else cls, set()).add(name)
    for m in re.finditer(r'[sS]kin\w*(?:\(\))?\.(?:getDrawable|newDrawable|getRegion|getPatch|getTiledDrawable|getSprite)\(\s*\(?"([^"]+)"', s):
        drawables.add(m.group(1))
    for m in re.finditer(r'new Image\(\s*[\w.]*[sS]kin\w*,\s*"([^"]+)"|(?:[sS]kin\w*(?:\(\))?\.getAtlas\(\)|\batlas\w*)\.findRegions?\("([^"]+)"', s):
        drawables.add(m.group(1) or m.group(2))
    for m in re.finditer(r'[sS]kin\w*(?:\(\))?\.get\("([^"]+)",\s*(?:\w+\.)*(\w+?)(?:Style)?\.class\)', s):
        styles.setdefault(m.group(2), set()).add(m.group(1))
    for m in re.finditer(r'"([a-z][a-z0-9_]*(?:-[a-z0-9_]+)+)"', s):
        literals.add(m.group(1))

# Names passed through variables: every hyphenated literal may be a style or a drawable.
for n in literals:
    if n.startswith(("sounds", "images", "skins", "fonts", "particles")) or "/" in n:
        continue
    for c in ("Label", "TextButton", "Button"):
        styles[c].add(n)
    drawables.add(n)
drawables |= {"lv%02d" % i for i in range(11)} | {"white", "particle"}
# Names built from a continent code (continentCode + "-hs-avg"): one per continent.
for path in glob.glob(os.path.join(SRC, "**", "*.java"), recursive=True):
    for m in re.finditer(r'continent\w*\s*\+\s*"(-[a-z0-9_-]+)"', open(path, encoding="utf-8", errors="replace").read()):
        for code in ("af", "as", "au", "eu", "na", "sa"):
            for c in ("Label", "TextButton", "Button"):
                styles[c].add(code + m.group(1))
            drawables.add(code + m.group(1))
for c in ("Label", "TextButton", "Button", "ScrollPane", "TextField"):
    styles[c].add("default")
for c in list(styles):
    if c not in KEPT:
        # other style classes the code asks for by name are given as buttons or labels
        styles["Label" if c == "Label" else "Button"] |= styles.pop(c)
for c in ("Label", "TextButton", "Button"):
    drawables |= styles[c]
# The sight editors' fields (TextFieldMod) widen their own backgrounds: each style has its own two.
drawables |= styles["TextFieldMod"] | {n + "-disabled" for n in styles["TextFieldMod"]}

COLORS = [("black", (0, 0, 0)), ("dark", (40, 44, 52)), ("cyan", (0, 200, 230)), ("royal", (65, 105, 225)),
          ("teal", (20, 170, 170)), ("gold", (255, 200, 0)), ("yellow", (255, 235, 60)), ("green", (40, 190, 80)),
          ("grass", (90, 180, 60)), ("orange", (255, 140, 30)), ("red", (235, 60, 70)), ("purple", (150, 70, 220)),
          ("shine", (245, 245, 255)), ("white", (255, 255, 255)), ("lighter", (200, 205, 215)),
          ("light", (170, 175, 190)), ("medium", (110, 115, 130)), ("soft", (80, 86, 100)), ("shadow", (20, 20, 28)),
          ("clear", (60, 64, 76)), ("canvas", (30, 34, 44)), ("tint", (50, 55, 70))]


def colour(name):
    for word, rgb in COLORS:
        if word in name.split("-") or word in name.split("_") or name.startswith(word):
            return rgb
    h = zlib.crc32(name.encode()) & 0xffffff
    return (64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f))


def text_colour(name):
    r, g, b = colour(name)
    if r + g + b < 240:  # keep text readable on the dark screens
        return (235, 235, 240)
    return (r, g, b)


def atlas(folder, base, names):
    cell, size = 8, 10
    per_row = 64
    rows = (len(names) + per_row - 1) // per_row
    w, h = per_row * size, max(1, rows) * size
    h2 = 1
    while h2 < h:
        h2 *= 2
    pix = bytearray(w * h2 * 4)
    lines = atlas_page(base + ".png", w, h2)
    for i, n in enumerate(sorted(names)):
        x, y = (i % per_row) * size + 1, (i // per_row) * size + 1
        r, g, b = colour(n)
        a = 160 if ("transparent" in n or n.startswith("tint")) else 255
        for yy in range(y, y + cell):
            for xx in range(x, x + cell):
                o = (yy * w + xx) * 4
                pix[o:o + 4] = bytes((r, g, b, a))
        lines += atlas_region(n, x, y, cell, cell)
    write_png(os.path.join(folder, base + ".png"), w, h2, pix)
    open(os.path.join(folder, base + ".atlas"), "w").write("\n".join(lines) + "\n")


def font_for(style, fonts):
    for key in ("big-icons", "icons", "huge", "big-caps", "caps", "bold", "time", "sticker", "small", "header"):
        if key in style and key in fonts:
            return fonts[key]
    return fonts["default"]


SKINS = {
    "sbs": {"default": "small-font", "small": "small-font", "huge": "huge-font", "big-caps": "huge-font",
            "caps": "time-font", "time": "time-font", "bold": "text3d-font", "icons": "icons-font",
            "big-icons": "big-icons-font", "sticker": "small-font", "header": "time-font"},
    "menu": {"default": "default-font", "small": "small-font", "huge": "big-caps-font", "big-caps": "big-caps-font",
             "caps": "caps-font", "time": "caps-font", "bold": "bold-font", "icons": "icons-font",
             "big-icons": "icons-font", "sticker": "sticker-font", "header": "bold-font"},
    "language": {"default": "default-font"},
}

for skin, fonts in SKINS.items():
    folder = os.path.join(ASSETS, "skins", skin)
    os.makedirs(folder, exist_ok=True)
    base = skin + "-skin"
    atlas(folder, base, drawables)
    colours = {}

    def col(n):
        r, g, b = text_colour(n)
        key = "c-%02x%02x%02x" % (r, g, b)
        colours[key] = {"r": r / 255.0, "g": g / 255.0, "b": b / 255.0, "a": 1}
        return key
    ui = "com.badlogic.gdx.scenes.scene2d.ui."
    data = {}
    if skin == "language":
        data["com.badlogic.gdx.graphics.g2d.BitmapFont"] = {"default-font": {"file": "lsans-15.fnt"}}
    data[ui + "Label$LabelStyle"] = {n: {"font": font_for(n, fonts), "fontColor": col(n)} for n in sorted(styles["Label"])}
    data[ui + "TextButton$TextButtonStyle"] = {
        n: {"font": font_for(n, fonts), "fontColor": col(n), "up": n, "down": n, "checked": n} for n in sorted(styles["TextButton"])}
    data[ui + "Button$ButtonStyle"] = {n: {"up": n, "down": n, "checked": n} for n in sorted(styles["Button"])}
    data[ui + "ScrollPane$ScrollPaneStyle"] = {n: {} for n in sorted(styles["ScrollPane"])}
    data[ui + "TextField$TextFieldStyle"] = {
        n: {"font": font_for(n, fonts), "fontColor": col("white"), "cursor": "white", "selection": "cyan",
            "background": "dark"} for n in sorted(styles["TextField"])}
    data["ua.com.dortavan.vladimir.geography.accessories.TextFieldMod$TextFieldModStyle"] = {
        n: {"font": font_for(n, fonts), "fontColor": col("white"), "cursor": "white", "selection": "cyan",
            "background": n, "disabledBackground": n + "-disabled"} for n in sorted(styles["TextFieldMod"])}
    out = {"com.badlogic.gdx.graphics.Color": colours}
    out.update(data)
    json.dump(out, open(os.path.join(folder, base + ".json"), "w"), indent=1, sort_keys=False)
    print(skin, {k.split("$")[-1]: len(v) for k, v in data.items()}, len(drawables), "drawables")
