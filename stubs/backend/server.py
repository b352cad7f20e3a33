#!/usr/bin/env python3
"""Stand-in for the app's backend (ScanApi), which can't be had here.

A small HTTP server on 127.0.0.1 that keeps its data in memory, loaded from seed.json beside it,
and answers the ScanApi calls the built jobs make with what it computes from the request and
that data. Every answer is the app's NetResponse form: {"code": 0 | error, "msg": ..., "data": ...}.
A login hands a token in the "alpcerToken" response header; later calls must send it back.

    python3 server.py PORT
"""
import json
import os
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as f:
    DATA = json.load(f)
TOKENS = {}  # token -> user uid


def reply(data=None, code=0, msg='ok'):
    return {'code': code, 'msg': msg, 'data': data}


def user_by_uid(uid):
    return next((u for u in DATA['users'] if u['uid'] == uid), None)


def login(req):
    phone, password = req.form('phone'), req.form('password')
    user = next((u for u in DATA['users'] if u['phone'] == phone), None)
    if user is None:
        return reply(code=1001, msg='用户不存在')
    if user['password'] != password:
        return reply(code=1002, msg='密码错误')
    token = secrets.token_hex(16)
    TOKENS[token] = user['uid']
    req.headers_out['alpcerToken'] = token
    return reply({'uid': user['uid'], 'phone': user['phone'], 'name': user['name']}, msg='登录成功')


def profile(req):
    user = req.user()
    return reply({'uid': user['uid'], 'phone': user['phone'], 'name': user['name'],
                  'company': user['company'], 'menus': user['menus']})


# (method, path) -> (handler, needs a logged-in user)
ROUTES = {
    ('POST', 'c/login'): (login, False),
    ('GET', 'c/profile'): (profile, True),
}


class Handler(BaseHTTPRequestHandler):
    def _handle(self, method):
        url = urlparse(self.path)
        self.query = parse_qs(url.query)
        length = int(self.headers.get('Content-Length') or 0)
        self.body = self.rfile.read(length) if length else b''
        self.headers_out = {}
        route = ROUTES.get((method, url.path.strip('/')))
        if route is None:
            return self._send(404, reply(code=404, msg='not found: ' + url.path))
        handler, needs_user = route
        if needs_user and self.user() is None:
            return self._send(200, reply(code=401, msg='请先登录'))
        self._send(200, handler(self))

    def form(self, name):
        values = parse_qs(self.body.decode('utf-8')).get(name) or self.query.get(name)
        return values[0] if values else None

    def user(self):
        return user_by_uid(TOKENS.get(self.headers.get('alpcerToken')))

    def _send(self, status, payload):
        body = json.dumps(payload, ensure_ascii=False).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        for k, v in self.headers_out.items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self._handle('GET')

    def do_POST(self):
        self._handle('POST')

    def log_message(self, fmt, *args):
        sys.stderr.write('backend: ' + fmt % args + '\n')


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    print('backend stand-in on 127.0.0.1:%s' % sys.argv[1], flush=True)
    server.serve_forever()
