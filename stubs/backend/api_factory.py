"""Backend stand-in: creating a factory project (a "model") from the create screen.

A new model joins the "models" table that Home's list reads, under the logged-in user, with its
own folders in cloud storage. A user can't have two models of the same name.
"""
from server import DATA, find, next_uid, reply, route

MODEL_FIELDS = ('modelName', 'desc', 'latitude', 'longitude', 'address', 'adCode', 'poiName')


@route('POST', 'modelvo')
def create_model(req):
    body = req.json()
    client_uid = req.user()['uid']
    name = (body.get('modelName') or '').strip()
    if not name:
        return reply(code=1, msg='项目名称不能为空')
    if find('models', clientUid=client_uid, modelName=name):
        return reply(code=2, msg='项目名称已存在')
    uid = next_uid('models')
    model = {k: body.get(k) for k in MODEL_FIELDS}
    model.update(uid=uid, clientUid=client_uid, modelName=name, opened=False, onLined=False, finished=False,
                 panoramaUrl=None, panoramaOriginOssUrl='models/%d/origin' % uid,
                 panoramaOssUrl='models/%d/panorama/' % uid)
    DATA.setdefault('models', []).append(model)
    return reply(model)
