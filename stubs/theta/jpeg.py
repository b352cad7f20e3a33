"""A small baseline JPEG encoder (YCbCr 4:4:4), enough for the camera stand-in to make its own photos.

Its Huffman tables are plain fixed-length codes (4 bits for DC sizes, 8 bits for AC run/size
pairs), which every JPEG decoder accepts; the files are larger than a camera's, which is fine here.
"""
import math
import struct

ZIGZAG = [0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7,
          14, 21, 28, 35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51, 58, 59, 52, 45, 38, 31, 39, 46,
          53, 60, 61, 54, 47, 55, 62, 63]
QUANT = [[4 + 2 * (x + y) for x in range(8)] for y in range(8)]
COS = [[math.cos((2 * x + 1) * u * math.pi / 16) * (math.sqrt(0.5) if u == 0 else 1) / 2 for x in range(8)]
       for u in range(8)]
DC_SYMBOLS = list(range(12))
AC_SYMBOLS = [0x00, 0xF0] + [(r << 4) | s for r in range(16) for s in range(1, 11)]
AC_CODE = {sym: i for i, sym in enumerate(AC_SYMBOLS)}


class BitWriter:
    def __init__(self):
        self.out = bytearray()
        self.acc = 0
        self.n = 0

    def write(self, value, bits):
        for i in range(bits - 1, -1, -1):
            self.acc = (self.acc << 1) | ((value >> i) & 1)
            self.n += 1
            if self.n == 8:
                self.out.append(self.acc)
                if self.acc == 0xFF:
                    self.out.append(0)
                self.acc = self.n = 0

    def flush(self):
        while self.n:
            self.write(1, 1)
        return bytes(self.out)


def fdct(block):
    rows = [[sum(COS[u][x] * block[y * 8 + x] for x in range(8)) for u in range(8)] for y in range(8)]
    return [sum(COS[v][y] * rows[y][u] for y in range(8)) for v in range(8) for u in range(8)]


def magnitude(v):
    size = abs(v).bit_length()
    return size, (v if v >= 0 else v + (1 << size) - 1)


def segment(marker, payload):
    return struct.pack('>HH', marker, len(payload) + 2) + payload


def encode(width, height, pixel, xmp=None):
    """pixel(x, y) -> (r, g, b); width and height are multiples of 8. Returns the JPEG bytes."""
    planes = [[], [], []]
    for y in range(height):
        for x in range(width):
            r, g, b = pixel(x, y)
            planes[0].append(0.299 * r + 0.587 * g + 0.114 * b - 128)
            planes[1].append(-0.1687 * r - 0.3313 * g + 0.5 * b)
            planes[2].append(0.5 * r - 0.4187 * g - 0.0813 * b)
    bits = BitWriter()
    previous = [0, 0, 0]
    for by in range(0, height, 8):
        for bx in range(0, width, 8):
            for c in range(3):
                block = [planes[c][(by + y) * width + bx + x] for y in range(8) for x in range(8)]
                coef = fdct(block)
                q = [int(round(coef[i] / QUANT[i // 8][i % 8])) for i in range(64)]
                zz = [q[i] for i in ZIGZAG]
                size, value = magnitude(zz[0] - previous[c])
                previous[c] = zz[0]
                bits.write(size, 4)
                bits.write(value, size)
                run = 0
                last = max([i for i in range(1, 64) if zz[i]] or [0])
                for i in range(1, last + 1):
                    if zz[i] == 0:
                        run += 1
                        continue
                    while run > 15:
                        bits.write(AC_CODE[0xF0], 8)
                        run -= 16
                    size, value = magnitude(zz[i])
                    bits.write(AC_CODE[(run << 4) | size], 8)
                    bits.write(value, size)
                    run = 0
                if last < 63:
                    bits.write(AC_CODE[0x00], 8)
    data = b'\xff\xd8' + segment(0xFFE0, b'JFIF\x00\x01\x01\x00\x00\x01\x00\x01\x00\x00')
    if xmp:
        data += segment(0xFFE1, b'http://ns.adobe.com/xap/1.0/\x00' + xmp.encode())
    data += segment(0xFFDB, b'\x00' + bytes(QUANT[i // 8][i % 8] for i in ZIGZAG))
    data += segment(0xFFC0, struct.pack('>BHHB', 8, height, width, 3) + b'\x01\x11\x00\x02\x11\x00\x03\x11\x00')
    dc_counts = [0] * 16
    dc_counts[3] = len(DC_SYMBOLS)
    ac_counts = [0] * 16
    ac_counts[7] = len(AC_SYMBOLS)
    data += segment(0xFFC4, b'\x00' + bytes(dc_counts) + bytes(DC_SYMBOLS) + b'\x10' + bytes(ac_counts) + bytes(AC_SYMBOLS))
    data += segment(0xFFDA, b'\x03\x01\x00\x02\x00\x03\x00\x00\x3f\x00')
    return data + bits.flush() + b'\xff\xd9'
