#!/usr/bin/env python3
"""Stand-in for the RICOH THETA camera (a device, which can't be had here).

A small HTTP server on 127.0.0.1 that answers the Open Spherical Camera calls the app makes
(osc/info, osc/state, osc/checkForUpdates, osc/commands/execute, osc/commands/status), streams a
live preview (MJPEG) and serves the photos it takes and their thumbnails. Each photo is an
equirectangular JPEG it draws itself (sky, walls, floor). While it runs it stands on the phone's
hotspot: it writes its line (address and MAC) into the hotspot client table the app reads (the
app's setting hotspot_client_table), and takes it out again when it stops.

    python3 server.py PORT CLIENT_TABLE [MAC]
"""
import json
import math
import os
import signal
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

import jpeg

MODEL = 'RICOH THETA V'
LOCK = threading.Lock()
STATE = {'fingerprint': 1, 'latest': '', 'remaining': 120}
OPTIONS = {'captureMode': 'image', 'exposureProgram': 2, 'exposureCompensation': 0.0, 'exposureDelay': 0,
           'iso': 0, 'shutterSpeed': 0, '_filter': 'off', 'whiteBalance': 'auto',
           'fileFormat': {'type': 'jpeg', 'width': 5376, 'height': 2688}}
COMMANDS = {}  # id -> command reply
FILES = {}  # name -> (JPEG bytes, thumbnail bytes, time taken)
XMP = ('<x:xmpmeta xmlns:x="adobe:ns:meta/"><rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#">'
       '<rdf:Description xmlns:GPano="http://ns.google.com/photos/1.0/panorama/" GPano:ProjectionType="equirectangular"'
       ' GPano:PosePitchDegrees="0.0" GPano:PoseRollDegrees="0.0"/></rdf:RDF></x:xmpmeta>')


def panorama(width, height, turn):
    """An equirectangular room: sky above, eight coloured walls around the horizon, a floor below."""
    def pixel(x, y):
        lat = 0.5 - y / height
        wall = int((x / width + turn) * 8) % 8
        if lat > 0.15:
            return 90, 150, 230
        if lat < -0.2:
            return 120, 100, 80
        shade = 160 + int(60 * math.cos(wall))
        return (shade, 220 - shade // 2, 60 + wall * 24)
    return pixel


def changed():
    STATE['fingerprint'] += 1


def take_picture(command, delay):
    """Finishes a shot after its self-timer, unless _stopSelfTimer cancels it first."""
    time.sleep(delay + 0.2)
    with LOCK:
        if command['state'] != 'inProgress':
            return
        number = len(FILES) + 1
        name = 'R%07d.JPG' % number
        FILES[name] = (jpeg.encode(256, 128, panorama(256, 128, number / 8), XMP),
                       jpeg.encode(64, 32, panorama(64, 32, number / 8)), time.strftime('%Y:%m:%d %H:%M:%S+08:00'))
        url = 'http://127.0.0.1:%d/files/100RICOH/%s' % (PORT, name)
        command['results'] = {'fileUrl': url}
        if OPTIONS['fileFormat']['type'] == 'raw+':
            command['results']['_dngFileUrl'] = url[:-3] + 'DNG'
        command['state'] = 'done'
        STATE['latest'] = url
        STATE['remaining'] -= 1
        changed()


def execute(name, params):
    if name == 'camera.startSession':
        return {'state': 'done', 'results': {'sessionId': 'SID_0001', 'timeout': 180}}
    if name == 'camera.setOptions':
        OPTIONS.update(params.get('options', {}))
        changed()
        return {'state': 'done'}
    if name == 'camera.getOptions':
        values = dict(OPTIONS, remainingPictures=STATE['remaining'], remainingSpace=STATE['remaining'] * 4000000,
                      totalSpace=19000000000)
        return {'state': 'done', 'results': {'options': {k: values[k] for k in params.get('optionNames', []) if k in values}}}
    if name == 'camera.takePicture':
        command = {'id': str(len(COMMANDS) + 1), 'state': 'inProgress', 'progress': {'completion': 0}}
        COMMANDS[command['id']] = command
        threading.Thread(target=take_picture, args=(command, int(OPTIONS.get('exposureDelay', 0))), daemon=True).start()
        return command
    if name == 'camera._stopSelfTimer':
        for command in COMMANDS.values():
            if command['state'] == 'inProgress':
                command.update(state='error', error={'code': 'canceledShooting', 'message': 'Shooting canceled'})
        return {'state': 'done'}
    if name == 'camera._listAll':
        names = sorted(FILES, reverse=True)
        start = int(params.get('continuationToken', 0))
        page = names[start:start + int(params.get('entryCount', 10))]
        results = {'entries': [{'name': n, 'uri': 'http://127.0.0.1:%d/files/100RICOH/%s' % (PORT, n),
                                'size': len(FILES[n][0]), 'dateTimeZone': FILES[n][2], 'width': 256, 'height': 128}
                               for n in page], 'totalEntries': len(names)}
        if start + len(page) < len(names):
            results['continuationToken'] = str(start + len(page))
        return {'state': 'done', 'results': results}
    if name == 'camera.delete':
        for url in params.get('fileUrls', [params.get('fileUri')]):
            FILES.pop(str(url).rsplit('/', 1)[-1], None)
        changed()
        return {'state': 'done'}
    return {'state': 'error', 'error': {'code': 'unknownCommand', 'message': 'Command executed is unknown.'}}


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def body(self):
        length = int(self.headers.get('Content-Length') or 0)
        return json.loads(self.rfile.read(length) or b'{}')

    def send(self, status, content, kind='application/json;charset=utf-8'):
        data = content if isinstance(content, bytes) else json.dumps(content).encode()
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        path, _, query = self.path.partition('?')
        if path == '/osc/info':
            return self.send(200, {'manufacturer': 'RICOH', 'model': MODEL, 'serialNumber': '00105377',
                                   'firmwareVersion': '3.00.1', 'api': ['/osc/info', '/osc/state'], 'apiLevel': [2]})
        name = path.rsplit('/', 1)[-1]
        with LOCK:
            photo = FILES.get(name)
        if not path.startswith('/files/') or photo is None:
            return self.send(404, {'error': {'code': 'invalidParameterValue', 'message': 'no such file'}})
        self.send(200, photo[1] if query == 'type=thumb' else photo[0], 'image/jpeg')

    def do_POST(self):
        body = self.body()
        with LOCK:
            if self.path == '/osc/state':
                return self.send(200, {'fingerprint': 'FIG_%04d' % STATE['fingerprint'], 'state': {
                    'batteryLevel': 0.8, '_batteryState': 'charging', '_latestFileUri': STATE['latest'],
                    'storageUri': 'http://127.0.0.1:%d/files/100RICOH/' % PORT}})
            if self.path == '/osc/checkForUpdates':
                return self.send(200, {'stateFingerprint': 'FIG_%04d' % STATE['fingerprint'], 'throttleTimeout': 1})
            if self.path == '/osc/commands/status':
                command = COMMANDS.get(body.get('id'))
                return self.send(200 if command else 400, command or {'state': 'error', 'error': {
                    'code': 'invalidParameterValue', 'message': 'no such command'}})
            if self.path != '/osc/commands/execute':
                return self.send(404, {'error': {'code': 'unknownCommand', 'message': self.path}})
            if body.get('name') not in ('camera.getLivePreview', 'camera._getLivePreview'):
                reply = execute(body.get('name'), body.get('parameters', {}))
                return self.send(400 if reply['state'] == 'error' else 200, dict(reply, name=body.get('name')))
        self.live_preview()

    def live_preview(self):
        """Frames until the app closes the stream; the view turns slowly."""
        self.send_response(200)
        self.send_header('Content-Type', 'multipart/x-mixed-replace; boundary="---osclivepreview---"')
        self.end_headers()
        self.close_connection = True
        turn = 0
        try:
            while True:
                frame = jpeg.encode(128, 64, panorama(128, 64, turn))
                self.wfile.write(b'---osclivepreview---\r\nContent-type: image/jpeg\r\nContent-Length: %d\r\n\r\n' % len(frame)
                                 + frame + b'\r\n')
                self.wfile.flush()
                turn += 0.02
                time.sleep(0.2)
        except OSError:
            pass

    def log_message(self, fmt, *args):
        sys.stderr.write('%s\n' % (fmt % args))


def main():
    global PORT
    PORT = int(sys.argv[1])
    table, mac = sys.argv[2], sys.argv[3] if len(sys.argv) > 3 else '00:45:78:bc:12:34'
    server = ThreadingHTTPServer(('127.0.0.1', PORT), Handler)
    with open(table, 'w') as f:
        f.write('IP address       HW type     Flags       HW address            Mask     Device\n')
        f.write('127.0.0.1:%d  0x1         0x2         %s     *        wlan0\n' % (PORT, mac))
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    try:
        server.serve_forever()
    finally:
        os.remove(table)


if __name__ == '__main__':
    main()
