"""Backend stand-in: the uploads of a scan site's records (ScanApi): standing points added and moved
on the phone, floor pictures imported on the phone (their image already in the cloud storage), and
the Theta photos of a standing point; a standing point with its photos."""
import time
from email.parser import BytesParser
from email.policy import HTTP

from server import DATA, find, reply, route

STAND_FIELDS = ('standingPositionUUID', 'floorPlanPictureId', 'standingPositionCreateTime', 'pointX', 'pointY',
                'picX', 'picY', 'projectName', 'standAddIdNum', 'editTime', 'userSetViewId')


def stand(uuid):
    return find('standingPositions', standingPositionUUID=uuid)


def form_parts(req):
    """The text fields of a multipart/form-data body."""
    head = ('Content-Type: %s\r\n\r\n' % req.headers.get('Content-Type')).encode('utf-8')
    message = BytesParser(policy=HTTP).parsebytes(head + req.body)
    return {part.get_param('name', header='content-disposition'): part.get_payload(decode=True).decode('utf-8')
            for part in message.iter_parts()}


@route('POST', 'project/addStandingPosition')
def add_standing_position(req):
    body = req.json()
    if find('floorPlanPictures', floorPlanPictureId=body.get('floorPlanPictureId')) is None:
        return reply(code=1, msg='平面图不存在')
    row = stand(body.get('standingPositionUUID'))
    if row is None:
        user = req.user()
        row = {k: body.get(k) for k in STAND_FIELDS}
        row.update(standingPositionId=max([s['standingPositionId'] for s in DATA.setdefault('standingPositions', [])] + [8000]) + 1,
                   createTime=body.get('standingPositionCreateTime'), uploaderId=user['uid'], uploaderName=user['name'])
        DATA['standingPositions'].append(row)
    return reply(row)


@route('POST', 'project/updateStandingPosition')
def update_standing_position(req):
    body = req.json()
    row = stand(body.get('standingPositionUUID'))
    if row is None:
        return reply(code=1, msg='站点不存在')
    if row['uploaderId'] != req.user()['uid']:
        return reply(code=2, msg='只能修改自己的站点')
    row.update({k: body.get(k) for k in ('pointX', 'pointY', 'picX', 'picY', 'editTime')})
    return reply(row)


@route('GET', 'project/getStandingPositionByUUID')
def standing_position_by_uuid(req):
    row = stand(req.form('standingPositionUUID'))
    if row is None:
        return reply(code=1, msg='站点不存在')
    thetas = [t for t in DATA.get('thetas', []) if t['standingPositionUUID'] == row['standingPositionUUID']]
    return reply(dict(row, faroInfos=row.get('faroInfos', []), thetaInfos=thetas, cameraInfos=row.get('cameraInfos', [])))


@route('POST', 'file/uploadThetaFileInfoWithOSS')
def upload_theta_file_info(req):
    fields = form_parts(req)
    if stand(fields.get('standingPositionUUID')) is None:
        return reply(code=1, msg='站点不存在')
    user = req.user()
    row = {k: fields.get(k) for k in ('standingPositionUUID', 'originalFileName', 'fileName', 'downloadName', 'captureDate')}
    row.update(projectId=int(fields['projectId']), floorPlanPictureId=int(fields['floorPlanPictureId']),
               uploaderId=user['uid'], uploaderName=user['name'])
    DATA.setdefault('thetas', []).append(row)
    return reply()


@route('POST', 'file/uploadFloorPlanPictureToOSS')
def upload_floor_plan_picture(req):
    fields = form_parts(req)
    if find('projects', projectId=int(fields['projectId'])) is None:
        return reply(code=1, msg='工程不存在')
    row = {k: fields.get(k) for k in ('originalFileName', 'saveFileName', 'downloadName')}
    row.update(floorPlanPictureId=max([p['floorPlanPictureId'] for p in DATA.setdefault('floorPlanPictures', [])] + [7000]) + 1,
               projectId=int(fields['projectId']), width=float(fields['width']), height=float(fields['height']),
               uploaderId=req.user()['uid'], uploadTime=int(time.time() * 1000), complete=fields['complete'] == 'true')
    DATA['floorPlanPictures'].append(row)
    return reply(dict(row, id=row['floorPlanPictureId']))
