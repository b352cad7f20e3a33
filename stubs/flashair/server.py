#!/usr/bin/env python3
"""Stand-in for the camera of a standing point's camera tab: a camera whose Wi-Fi SD card (FlashAir)
serves its photos over HTTP (a device, which can't be had here).

It answers the card's file list (command.cgi?op=100&DIR=...: "WLANSD_FILELIST", then one line
"dir,name,size,attribute,date,time" a file, attribute 16 for a folder) and the files themselves,
from byte N on with a Range header. The photos are its own small JPEGs in DCIM/100MSDCF.
With --drop, it breaks off the first answer for each photo halfway, as a camera leaving Wi-Fi does.

    server.py PORT ROOT [--drop]
"""
import math
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'theta'))
import jpeg  # noqa: E402

PHOTOS = ['DSC00001.JPG', 'DSC00002.JPG', 'DSC00003.JPG']
ROOT = None
DROP = False
dropped = set()
lock = threading.Lock()


def make_photos():
    folder = os.path.join(ROOT, 'DCIM', '100MSDCF')
    os.makedirs(folder, exist_ok=True)
    for n, name in enumerate(PHOTOS):
        path = os.path.join(folder, name)
        if not os.path.exists(path):
            def pixel(x, y, n=n):
                return (80 + 60 * n, 120 + int(80 * math.sin(x / 9.0)), 200 - 50 * n + (y % 32))
            with open(path, 'wb') as f:
                f.write(jpeg.encode(160, 120, pixel))


def file_list(directory):
    path = os.path.join(ROOT, directory.strip('/'))
    lines = ['WLANSD_FILELIST']
    for name in sorted(os.listdir(path)):
        full = os.path.join(path, name)
        folder = os.path.isdir(full)
        # FAT date and time of 2026-12-16 10:30:00
        lines.append('%s,%s,%d,%d,%d,%d' % (directory.rstrip('/'), name, 0 if folder else os.path.getsize(full),
                                             16 if folder else 32, ((2026 - 1980) << 9) | (12 << 5) | 16, (10 << 11) | (30 << 5)))
    return ('\r\n'.join(lines) + '\r\n').encode()


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == '/command.cgi':
            query = parse_qs(url.query)
            if query.get('op') != ['100'] or not os.path.isdir(os.path.join(ROOT, query.get('DIR', ['/'])[0].strip('/'))):
                return self.send(404, b'')
            return self.send(200, file_list(query['DIR'][0]))
        path = os.path.join(ROOT, unquote(url.path).strip('/'))
        if not os.path.isfile(path):
            return self.send(404, b'')
        with open(path, 'rb') as f:
            data = f.read()
        start = 0
        ranged = self.headers.get('Range', '')
        if ranged.startswith('bytes='):
            start = int(ranged[6:].split('-')[0])
        self.send_response(206 if start else 200)
        self.send_header('Content-Type', 'image/jpeg')
        self.send_header('Content-Length', str(len(data) - start))
        if start:
            self.send_header('Content-Range', 'bytes %d-%d/%d' % (start, len(data) - 1, len(data)))
        self.end_headers()
        with lock:
            drop = DROP and path not in dropped
            dropped.add(path)
        if drop:
            self.wfile.write(data[start:len(data) // 2])
            self.wfile.flush()
            self.close_connection = True
            return
        self.wfile.write(data[start:])

    def send(self, status, body):
        self.send_response(status)
        self.send_header('Content-Type', 'text/plain')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.headers.get('Range', '-') if hasattr(self, 'headers') else '-', fmt % args))


def main():
    global ROOT, DROP
    port, ROOT, DROP = int(sys.argv[1]), os.path.abspath(sys.argv[2]), '--drop' in sys.argv[3:]
    make_photos()
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()


if __name__ == '__main__':
    main()
