#!/usr/bin/env python3
"""Stand-in for the FARO laser scanner's HTTP server (a device), which can't be had here.

Answers GET /server/file/getPly?standingPositionUUID=UUID with the point cloud of that standing
point's scan as a PLY file (x, y, z in metres; red, green, blue), in the scanner's layout: 'ply',
the format line, one comment, then 'element vertex N'. It makes each cloud itself from the UUID:
the walls of a room of its own size seen from the scanner, and some points inside. FORMAT is
binary_little_endian (the default) or ascii.

    python3 server.py PORT [FORMAT]
"""
import random
import re
import struct
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

FORMAT = sys.argv[2] if len(sys.argv) > 2 else 'binary_little_endian'


def cloud(uuid):
    """The scan's points: a room's four walls around the scanner, and furniture inside."""
    rnd = random.Random(uuid)
    w, d = rnd.uniform(4, 8), rnd.uniform(3, 6)
    left, top = -rnd.uniform(1, w - 1), -rnd.uniform(1, d - 1)
    points = []
    for i in range(1200):
        t = rnd.random()
        x, y = [(left + t * w, top), (left + w, top + t * d), (left + t * w, top + d), (left, top + t * d)][i % 4]
        z = rnd.uniform(0, 2.8)
        shade = int(80 + 60 * z)
        points.append((x + rnd.gauss(0, 0.01), y + rnd.gauss(0, 0.01), z, shade, shade, shade))
    for _ in range(300):
        x, y = left + rnd.uniform(0.5, w - 0.5), top + rnd.uniform(0.5, d - 0.5)
        points.append((x, y, rnd.uniform(0, 1), 200, 120, 40))
    return points


def ply(points):
    head = ('ply\nformat %s 1.0\ncomment FARO Scene export\nelement vertex %d\n'
            'property float x\nproperty float y\nproperty float z\n'
            'property uchar red\nproperty uchar green\nproperty uchar blue\nend_header\n') % (FORMAT, len(points))
    if FORMAT == 'ascii':
        return (head + ''.join('%.4f %.4f %.4f %d %d %d\n' % p for p in points)).encode('ascii')
    return head.encode('ascii') + b''.join(struct.pack('<fffBBB', *p) for p in points)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        uuid = (parse_qs(url.query).get('standingPositionUUID') or [''])[0]
        if url.path != '/server/file/getPly' or not re.fullmatch(r'[0-9a-f]{32}', uuid):
            self.send_error(404)
            return
        body = ply(cloud(uuid))
        self.send_response(200)
        self.send_header('Content-Type', 'application/octet-stream')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write('faro: ' + fmt % args + '\n')


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
