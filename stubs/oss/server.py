#!/usr/bin/env python3
"""Stand-in for Aliyun OSS (the cloud storage behind OssService), whose server can't be had here.

A small HTTP server on 127.0.0.1 that speaks the part of the OSS REST protocol the app's client
(com.aliyun.dpa:oss-android-sdk) uses, and keeps the objects for real as files under a directory:
ROOT/BUCKET/KEY. The bucket is named by the Host header (BUCKET.127.0.0.1, as OssService sets it for
an IP endpoint; the client then asks for //KEY) or, path style, by the path (/BUCKET/KEY).

- PutObject, GetObject, HeadObject, DeleteObject (with ETag, Content-MD5 and CRC64 checks as OSS
  answers them), and multipart uploads: InitiateMultipartUpload (POST ?uploads), UploadPart
  (PUT ?partNumber=&uploadId=), CompleteMultipartUpload (POST ?uploadId=), AbortMultipartUpload
  (DELETE ?uploadId=).
- Every request must be signed (OSS signature V1) with the temporary credentials that the backend
  stand-in's STS answer hands out (stubs/backend/seed_oss.json, table "oss_sts"); others get 403.

    python3 server.py PORT ROOT
"""
import base64
import hashlib
import hmac
import json
import os
import shutil
import sys
import uuid
from email.utils import formatdate
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = None
# 参与签名的子资源（OSS 签名 V1）
SUB_RESOURCES = {'acl', 'uploads', 'uploadId', 'partNumber', 'security-token', 'append', 'position', 'delete',
                 'tagging', 'objectMeta', 'symlink', 'x-oss-process', 'response-content-type',
                 'response-content-language', 'response-expires', 'response-cache-control',
                 'response-content-disposition', 'response-content-encoding'}


def credentials():
    with open(os.path.join(HERE, '..', 'backend', 'seed_oss.json'), encoding='utf-8') as f:
        return {c['AccessKeyId']: c for c in json.load(f)['oss_sts']}


def crc64(data):
    """CRC-64/ECMA-182 as OSS reports it (x-oss-hash-crc64ecma)."""
    crc = 0xFFFFFFFFFFFFFFFF
    for byte in data:
        crc ^= byte
        for _ in range(8):
            crc = (crc >> 1) ^ (0xC96C5795D7870F42 if crc & 1 else 0)
    return str(crc ^ 0xFFFFFFFFFFFFFFFF)


def error_xml(code, message):
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<Error><Code>%s</Code><Message>%s</Message>'
            '<RequestId>%s</RequestId><HostId>127.0.0.1</HostId></Error>'
            % (code, message, uuid.uuid4().hex)).encode('utf-8')


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def _parse(self):
        url = urlparse(self.path)
        self.query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        path = unquote(url.path)
        host = (self.headers.get('Host') or '').split(':')[0]
        if host.count('.') > 3 or not host.replace('.', '').isdigit() and '.' in host:
            # 虚拟主机方式：Host 为 BUCKET.endpoint，路径为 /KEY（IP endpoint 时客户端发 //KEY）
            self.bucket, self.key = host.split('.')[0], path[2:] if path.startswith('//') else path[1:]
        else:
            self.bucket, _, self.key = path.lstrip('/').partition('/')
        length = int(self.headers.get('Content-Length') or 0)
        self.body = self.rfile.read(length) if length else b''

    def _authorized(self):
        auth = self.headers.get('Authorization') or ''
        if not auth.startswith('OSS ') or ':' not in auth:
            return False
        key_id, signature = auth[4:].rsplit(':', 1)
        cred = credentials().get(key_id)
        if cred is None or self.headers.get('x-oss-security-token') != cred['SecurityToken']:
            return False
        oss_headers = sorted((k.lower(), v.strip()) for k, v in self.headers.items() if k.lower().startswith('x-oss-'))
        resource = '/' + self.bucket + '/' + self.key if self.bucket else '/'
        subs = sorted((k, v) for k, v in self.query.items() if k in SUB_RESOURCES)
        if subs:
            resource += '?' + '&'.join(k + ('=' + v if v else '') for k, v in subs)
        to_sign = '\n'.join([self.command, self.headers.get('Content-MD5') or '', self.headers.get('Content-Type') or '',
                             self.headers.get('Date') or '']) + '\n' + ''.join('%s:%s\n' % h for h in oss_headers) + resource
        expected = base64.b64encode(hmac.new(cred['AccessKeySecret'].encode('utf-8'), to_sign.encode('utf-8'),
                                             hashlib.sha1).digest()).decode()
        return hmac.compare_digest(expected, signature)

    def _send(self, status, body=b'', headers=None, head_only=False):
        self.send_response(status)
        headers = dict(headers or {})
        headers.setdefault('Content-Type', 'application/xml')
        headers['x-oss-request-id'] = uuid.uuid4().hex
        headers['Date'] = formatdate(usegmt=True)
        headers['Content-Length'] = str(len(body))
        for k, v in headers.items():
            self.send_header(k, v)
        self.end_headers()
        if not head_only:
            self.wfile.write(body)

    def _error(self, status, code, message, head_only=False):
        self._send(status, error_xml(code, message), head_only=head_only)

    def _path(self, *parts):
        return os.path.join(ROOT, *parts)

    def _object_headers(self, data, path):
        return {'ETag': '"%s"' % hashlib.md5(data).hexdigest().upper(), 'x-oss-hash-crc64ecma': crc64(data),
                'Last-Modified': formatdate(os.path.getmtime(path), usegmt=True),
                'Content-Type': 'application/octet-stream'}

    def _begin(self):
        self._parse()
        if not self._authorized():
            self._error(403, 'SignatureDoesNotMatch', 'The request signature we calculated does not match.',
                        head_only=self.command == 'HEAD')
            return False
        return True

    def do_PUT(self):
        if not self._begin():
            return
        md5 = self.headers.get('Content-MD5')
        if md5 and base64.b64encode(hashlib.md5(self.body).digest()).decode() != md5:
            return self._error(400, 'InvalidDigest', 'The Content-MD5 you specified was invalid.')
        if 'uploadId' in self.query:
            upload = self._path('.uploads', self.query['uploadId'])
            if not os.path.isdir(upload):
                return self._error(404, 'NoSuchUpload', 'The specified upload does not exist.')
            path = os.path.join(upload, '%05d' % int(self.query['partNumber']))
        else:
            path = self._path(self.bucket, self.key)
            os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(self.body)
        headers = self._object_headers(self.body, path)
        self._send(200, headers={'ETag': headers['ETag'], 'x-oss-hash-crc64ecma': headers['x-oss-hash-crc64ecma']})

    def do_GET(self):
        if self._begin():
            self._read(False)

    def do_HEAD(self):
        if self._begin():
            self._read(True)

    def _read(self, head_only):
        path = self._path(self.bucket, self.key)
        if not os.path.isfile(path):
            return self._error(404, 'NoSuchKey', 'The specified key does not exist.', head_only)
        with open(path, 'rb') as f:
            data = f.read()
        self._send(200, data, self._object_headers(data, path), head_only)

    def do_DELETE(self):
        if not self._begin():
            return
        if 'uploadId' in self.query:
            shutil.rmtree(self._path('.uploads', self.query['uploadId']), ignore_errors=True)
        elif os.path.isfile(self._path(self.bucket, self.key)):
            os.remove(self._path(self.bucket, self.key))
        self._send(204)

    def do_POST(self):
        if not self._begin():
            return
        if 'uploads' in self.query:
            upload_id = uuid.uuid4().hex
            os.makedirs(self._path('.uploads', upload_id))
            body = ('<?xml version="1.0" encoding="UTF-8"?>\n<InitiateMultipartUploadResult><Bucket>%s</Bucket>'
                    '<Key>%s</Key><UploadId>%s</UploadId></InitiateMultipartUploadResult>' % (self.bucket, self.key, upload_id))
            return self._send(200, body.encode('utf-8'))
        if 'uploadId' in self.query:
            upload = self._path('.uploads', self.query['uploadId'])
            if not os.path.isdir(upload):
                return self._error(404, 'NoSuchUpload', 'The specified upload does not exist.')
            data = b''.join(open(os.path.join(upload, p), 'rb').read() for p in sorted(os.listdir(upload)))
            path = self._path(self.bucket, self.key)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(data)
            shutil.rmtree(upload)
            headers = self._object_headers(data, path)
            body = ('<?xml version="1.0" encoding="UTF-8"?>\n<CompleteMultipartUploadResult><Location>/%s/%s</Location>'
                    '<Bucket>%s</Bucket><Key>%s</Key><ETag>%s</ETag></CompleteMultipartUploadResult>'
                    % (self.bucket, self.key, self.bucket, self.key, headers['ETag']))
            return self._send(200, body.encode('utf-8'), {'x-oss-hash-crc64ecma': headers['x-oss-hash-crc64ecma']})
        self._error(400, 'InvalidRequest', 'Unsupported POST request.')

    def log_message(self, fmt, *args):
        sys.stderr.write('oss: ' + fmt % args + '\n')


if __name__ == '__main__':
    ROOT = os.path.abspath(sys.argv[2])
    os.makedirs(ROOT, exist_ok=True)
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    print('oss stand-in on 127.0.0.1:%s, objects in %s' % (sys.argv[1], ROOT), flush=True)
    server.serve_forever()
