"""Backend stand-in: a scan project's sites (ScanApi): floor pictures with their standing points
and the lines between them, changing a point's number, deleting a point."""
from server import DATA, find, reply, route

PICTURE_FIELDS = ('floorPlanPictureId', 'projectId', 'originalFileName', 'saveFileName', 'downloadName',
                  'width', 'height', 'uploaderId', 'uploadTime', 'complete')


def stand(uuid):
    return find('standingPositions', standingPositionUUID=uuid)


def picture_of(row):
    picture = {k: row.get(k) for k in PICTURE_FIELDS}
    picture['id'] = row['floorPlanPictureId']
    picture['standingPositions'] = [dict(s, faroInfos=[], thetaInfos=[], cameraInfos=[])
                                    for s in DATA.get('standingPositions', [])
                                    if s['floorPlanPictureId'] == row['floorPlanPictureId']]
    return picture


@route('GET', 'project/getFloorPlanPicture')
def floor_plan_picture(req):
    row = find('floorPlanPictures', floorPlanPictureId=int(req.form('floorPlanPictureId')))
    if row is None:
        return reply(code=1, msg='平面图不存在')
    parts = [find('floorPlanPictures', floorPlanPictureId=m['floorPlanPictureId'])
             for m in row.get('pictureMatrixList', [])]
    picture = picture_of(row)
    picture['pictureMatrixList'] = row.get('pictureMatrixList', [])
    picture['floorPlanPictureList'] = [picture_of(p) for p in parts if p]
    answer = reply(picture)
    answer['extra'] = [l for l in DATA.get('lines', []) if l['projectId'] == row['projectId']]
    return answer


@route('POST', 'project/saveLine')
def save_line(req):
    line = req.json()
    if stand(line.get('fromUUID')) is None or stand(line.get('toUUID')) is None:
        return reply(code=1, msg='站点不存在')
    row = {k: line.get(k) for k in ('lineUUID', 'projectId', 'fromUUID', 'toUUID')}
    row['lineId'] = max([l['lineId'] for l in DATA.setdefault('lines', [])] + [9000]) + 1
    DATA['lines'].append(row)
    return reply(row)


@route('POST', 'project/deleteLine')
def delete_line(req):
    line = find('lines', lineUUID=req.form('lineUUID'))
    if line:
        DATA['lines'].remove(line)
    return reply(line)


@route('POST', 'project/changeStandAddId')
def change_stand_add_id(req):
    row = stand(req.form('standUUID'))
    if row is None:
        return reply(code=1, msg='站点不存在')
    if row['uploaderId'] != req.user()['uid']:
        return reply(code=2, msg='只能修改自己的站点')
    row.update(userSetViewId=int(req.form('userSetViewId')), standAddIdNum=int(req.form('addNum')),
               editTime=int(req.form('editTime')))
    return reply()


@route('GET', 'project/deleteStandingPosition')
def delete_standing_position(req):
    row = stand(req.form('standingPositionUUID'))
    if row is None:
        return reply(code=1, msg='站点不存在')
    if row['uploaderId'] != req.user()['uid']:
        return reply(code=2, msg='只能删除自己的站点')
    DATA['standingPositions'].remove(row)
    DATA['lines'] = [l for l in DATA.get('lines', []) if row['standingPositionUUID'] not in (l['fromUUID'], l['toUUID'])]
    return reply('ok')
