"""Backend stand-in: a model's settings (FactoryProjectSettingPresenter and the screens it opens).

Contact, description, the opened and online flags and the tags are kept on the model's row in the
"models" table (Home's list reads the same rows). Tag categories are the "categories" table, each
row with its "tags". Renting and second-hand details are kept by model uid. Background music is the
"bgms" table; each song's audio is a short tone generated here and served at bgm/file/{fileName},
so the app's player really downloads it. Correlated scenes are the "scenes" table
(masterModelUid -> slaveModelUid); a model's pre-scenes are the owner's other models that are not
correlated to it yet, the ones that can be added.
"""
import hashlib
import math
import struct

from server import DATA, find, reply, route

PAGE_FIELDS = ('uid', 'bgmSongName', 'bgmFileName')


def model(uid):
    return find('models', uid=int(uid))


def flag(req, name):
    value = req.form(name)
    return None if value is None else value == 'true'


@route('PATCH', 'model/{uid}/oss/attr')
def set_contact(req, uid):
    row = model(uid)
    if row is None:
        return reply(code=1, msg='模型不存在')
    row['contact'] = req.form('contact')
    return reply()


@route('PATCH', 'model/{uid}/attr')
def set_attr(req, uid):
    row = model(uid)
    if row is None:
        return reply(code=1, msg='模型不存在')
    # 只改请求带来的属性；desc 不带即清空
    if req.form('name') is not None:
        row['modelName'] = req.form('name')
    if flag(req, 'opened') is not None:
        row['opened'] = flag(req, 'opened')
    elif flag(req, 'finished') is not None:
        row['finished'] = flag(req, 'finished')
    elif req.form('name') is None:
        row['desc'] = req.form('desc')
    return reply()


@route('PATCH', 'model/{uid}/onLined')
def set_online(req, uid):
    row = model(uid)
    if row is None:
        return reply(code=1, msg='模型不存在')
    # 上线要求模型已解算完成
    if flag(req, 'onLined') and not row.get('finished'):
        return reply(code=2, msg='模型未解算完成，不能上线')
    row['onLined'] = flag(req, 'onLined')
    return reply()


@route('GET', 'model/{uid}/tags/all')
def model_tags(req, uid):
    row = model(uid)
    return reply(row.get('tags', []) if row else None)


@route('PUT', 'v2/model/{uid}/tags')
def save_tags(req, uid):
    row = model(uid)
    if row is None:
        return reply(code=1, msg='模型不存在')
    row['tags'] = [t for t in (req.form('args') or '').split(',') if t]
    return reply()


@route('GET', 'open/categories', needs_user=False)
def categories(req):
    return reply([{'id': c['id'], 'name': c['name']} for c in DATA.get('categories', [])])


@route('GET', 'open/category/{id}/tags', needs_user=False)
def category_tags(req, id):
    category = find('categories', id=int(id))
    return reply(category['tags'] if category else [])


def detail(table, uid, fields):
    row = find(table, uid=int(uid)) or {'uid': int(uid)}
    answer = {k: row.get(k) for k in ('uid',) + fields}
    if row.get('roomNum') is not None:
        answer['houseType'] = '%d室%d厅%d卫' % (row['roomNum'], row['hallNum'], row['bathroomNum'])
    return answer


def save_detail(req, table, uid, floats, ints, strings):
    if model(uid) is None:
        return reply(code=1, msg='模型不存在')
    row = find(table, uid=int(uid))
    if row is None:
        row = {'uid': int(uid)}
        DATA.setdefault(table, []).append(row)
    for name in floats + ints + strings:
        value = req.form(name)
        if value is not None:
            row[name] = float(value) if name in floats else int(value) if name in ints else value
    return reply()


RENTING = (('rentalPrice',), ('roomNum', 'hallNum', 'bathroomNum'), ('rentalMode', 'orientation', 'renovation'))
SECOND_HAND = (('totalPrice', 'area'), ('roomNum', 'hallNum', 'bathroomNum', 'floor', 'propertyAge'),
               ('orientation', 'renovation', 'propertyRight', 'propertyType'))


@route('GET', 'model/{worksUid}/rentingDetail')
def renting_detail(req, worksUid):
    return reply(detail('rentingDetails', worksUid, sum(RENTING, ())))


@route('POST', 'model/{worksUid}/rentingDetail')
def set_renting_detail(req, worksUid):
    return save_detail(req, 'rentingDetails', worksUid, *RENTING)


@route('GET', 'model/{worksUid}/secondHandDetail')
def second_hand_detail(req, worksUid):
    return reply(detail('secondHandDetails', worksUid, sum(SECOND_HAND, ())))


@route('POST', 'model/{worksUid}/secondHandDetail')
def set_second_hand_detail(req, worksUid):
    return save_detail(req, 'secondHandDetails', worksUid, *SECOND_HAND)


def tone(song):
    """One second of a 16-bit mono 8 kHz WAV tone, its pitch taken from the song's uid."""
    rate, hz = 8000, 220 + 20 * (song['uid'] % 20)
    samples = b''.join(struct.pack('<h', int(8000 * math.sin(2 * math.pi * hz * i / rate))) for i in range(rate))
    return (b'RIFF' + struct.pack('<I', 36 + len(samples)) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate * 2, 2, 16) + b'data' + struct.pack('<I', len(samples)) + samples)


@route('GET', 'bgms')
def bgms(req):
    name = req.form('bgmSongName') or ''
    page, size = int(req.form('pageNum')), int(req.form('pageSize'))
    songs = [s for s in DATA.get('bgms', []) if name in s['bgmSongName']]
    host = 'http://' + req.headers.get('Host') + '/'
    rows = [dict({k: s[k] for k in PAGE_FIELDS}, bgmMd5=hashlib.md5(tone(s)).hexdigest(),
                 bgmResourceUrl=host + 'bgm/file/' + s['bgmFileName']) for s in songs[(page - 1) * size:page * size]]
    return reply({'pages': (len(songs) + size - 1) // size, 'pageNum': page, 'list': rows})


@route('GET', 'bgm/file/{fileName}', needs_user=False)
def bgm_file(req, fileName):
    song = find('bgms', bgmFileName=fileName)
    if song is None:
        return reply(code=404, msg='not found')
    req.headers_out['Content-Type'] = 'audio/wav'
    return tone(song)


@route('POST', 'model/{uid}/bgm/{bgmUid}/correlation')
def correlate_bgm(req, uid, bgmUid):
    row = model(uid)
    if row is None or find('bgms', uid=int(bgmUid)) is None:
        return reply(code=1, msg='模型或音乐不存在')
    row['bgmUid'] = int(bgmUid)
    return reply()


@route('GET', 'model/{uid}/scenes')
def model_scenes(req, uid):
    return reply(sorted([s for s in DATA.setdefault('scenes', []) if s['masterModelUid'] == int(uid)],
                        key=lambda s: s.get('rank') or 0))


@route('GET', 'guest/model/{uid}/preScenes')
def pre_scenes(req, uid):
    master = model(uid)
    if master is None:
        return reply(code=1, msg='模型不存在')
    linked = [s['slaveModelUid'] for s in DATA.setdefault('scenes', []) if s['masterModelUid'] == master['uid']]
    return reply([{'modelUid': m['uid'], 'modelName': m['modelName']} for m in DATA['models']
                  if m['clientUid'] == master['clientUid'] and m['uid'] != master['uid'] and m['uid'] not in linked])


@route('POST', 'scene')
def add_scene(req):
    body = req.json()
    master, slave = model(body['masterModelUid']), model(body['slaveModelUid'])
    if master is None or slave is None or master['clientUid'] != slave['clientUid'] or master is slave:
        return reply(code=1, msg='只能关联自己的其他模型')
    if find('scenes', masterModelUid=master['uid'], slaveModelUid=slave['uid']):
        return reply(code=2, msg='该场景已关联')
    scene = {'masterModelUid': master['uid'], 'slaveModelUid': slave['uid'],
             'sceneName': body.get('sceneName') or slave['modelName'], 'rank': len(model_scenes(req, uid=master['uid'])['data'])}
    DATA['scenes'].append(scene)
    return reply(scene)


@route('PATCH', 'model/{uid}/scene/{sceneUid}')
def update_scene(req, uid, sceneUid):
    scene = find('scenes', masterModelUid=int(uid), slaveModelUid=int(sceneUid))
    if scene is None:
        return reply(code=1, msg='场景不存在')
    if req.form('sceneName') is not None:
        scene['sceneName'] = req.form('sceneName')
    if req.form('rank') is not None:
        scene['rank'] = int(req.form('rank'))
    return reply(scene)


@route('DELETE', 'model/{uid}/scene/{sceneUid}')
def delete_scene(req, uid, sceneUid):
    scene = find('scenes', masterModelUid=int(uid), slaveModelUid=int(sceneUid))
    if scene is None:
        return reply(code=1, msg='场景不存在')
    DATA['scenes'].remove(scene)
    return reply()
