"""What the placeholder scripts (make_images.py, make_skins.py) share: a plain RGBA PNG writer and
the text of a libGDX atlas page and its regions."""
import os
import struct
import zlib


def write_png(path, w, h, rgba):
    """rgba: w * h * 4 bytes (red, green, blue, alpha), the rows from the top."""
    raw = b"".join(b"\x00" + bytes(rgba[y * w * 4:(y + 1) * w * 4]) for y in range(h))

    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def atlas_page(png_name, w, h):
    """The lines that open an atlas page of the image png_name, w x h."""
    return ["", png_name, "size: %d,%d" % (w, h), "format: RGBA8888", "filter: Linear,Linear", "repeat: none"]


def atlas_region(name, x, y, w, h):
    """The lines of one region of the page: name, at x, y, w x h."""
    return [name, "  rotate: false", "  xy: %d, %d" % (x, y), "  size: %d, %d" % (w, h),
            "  orig: %d, %d" % (w, h), "  offset: 0, 0", "  index: -1"]
