#!/usr/bin/env python3
"""Stand-in for the app's backend (ScanApi), which can't be had here.

A small HTTP server on 127.0.0.1 that keeps its data in memory, loaded from the seed*.json files
beside it (and from any data files named after the port), and answers the ScanApi calls the built
jobs make with what it computes from the request and that data. The calls live in the api_*.py
modules beside it, one per area of the app. Every answer is the app's NetResponse form:
{"code": 0 | error, "msg": ..., "data": ...}. A login hands a token in the "alpcerToken" response
header; later calls must send it back.

    python3 server.py PORT [DATA.json ...]
"""
import glob
import importlib
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = {}
TOKENS = {}  # token -> user uid
ROUTES = []  # (method, compiled path pattern, handler, needs a logged-in user)


def load(path):
    """Merges a data file into DATA: lists are extended, anything else replaced."""
    with open(path, encoding='utf-8') as f:
        for key, value in json.load(f).items():
            if isinstance(value, list):
                DATA.setdefault(key, []).extend(value)
            else:
                DATA[key] = value


def route(method, path, needs_user=True):
    """Registers a handler for METHOD and a path such as 'client/{clientUid}/lease'."""
    pattern = re.compile('^' + re.sub(r'\{(\w+)\}', r'(?P<\1>[^/]+)', path) + '$')

    def register(handler):
        ROUTES.append((method, pattern, handler, needs_user))
        return handler
    return register


def reply(data=None, code=0, msg='ok'):
    return {'code': code, 'msg': msg, 'data': data}


def find(table, **match):
    return next((row for row in DATA.get(table, []) if all(row.get(k) == v for k, v in match.items())), None)


def next_uid(table):
    return max([row['uid'] for row in DATA.get(table, [])] + [1000]) + 1


class Handler(BaseHTTPRequestHandler):
    def _handle(self, method):
        url = urlparse(self.path)
        self.query = parse_qs(url.query)
        length = int(self.headers.get('Content-Length') or 0)
        self.body = self.rfile.read(length) if length else b''
        self.headers_out = {}
        path = url.path.strip('/')
        for route_method, pattern, handler, needs_user in ROUTES:
            match = pattern.match(path)
            if route_method == method and match:
                if needs_user and self.user() is None:
                    return self._send(200, reply(code=401, msg='请先登录'))
                return self._send(200, handler(self, **match.groupdict()))
        self._send(404, reply(code=404, msg='not found: ' + url.path))

    def form(self, name):
        values = parse_qs(self.body.decode('utf-8')).get(name) or self.query.get(name)
        return values[0] if values else None

    def json(self):
        return json.loads(self.body.decode('utf-8') or 'null')

    def user(self):
        return find('users', uid=TOKENS.get(self.headers.get('alpcerToken'), -1))

    def _send(self, status, payload):
        # a handler may answer a file's bytes (its type in headers_out) instead of a NetResponse
        binary = isinstance(payload, bytes)
        body = payload if binary else json.dumps(payload, ensure_ascii=False).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', self.headers_out.pop(
            'Content-Type', 'application/octet-stream' if binary else 'application/json; charset=utf-8'))
        self.send_header('Content-Length', str(len(body)))
        for k, v in self.headers_out.items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self._handle('GET')

    def do_POST(self):
        self._handle('POST')

    def do_PATCH(self):
        self._handle('PATCH')

    def do_PUT(self):
        self._handle('PUT')

    def do_DELETE(self):
        self._handle('DELETE')

    def log_message(self, fmt, *args):
        sys.stderr.write('backend: ' + fmt % args + '\n')


if __name__ == '__main__':
    sys.modules.setdefault('server', sys.modules['__main__'])
    for path in sorted(glob.glob(os.path.join(HERE, 'seed*.json'))) + sys.argv[2:]:
        load(path)
    for path in sorted(glob.glob(os.path.join(HERE, 'api_*.py'))):
        importlib.import_module(os.path.basename(path)[:-3])
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    print('backend stand-in on 127.0.0.1:%s' % sys.argv[1], flush=True)
    server.serve_forever()
