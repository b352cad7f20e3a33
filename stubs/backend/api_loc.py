"""Backend stand-in: one standing point's detail (ScanApi getStandingPositionByUUID): the point with
its FARO, THETA and camera records."""
from server import find, reply, route


@route('GET', 'project/getStandingPositionByUUID')
def standing_position_by_uuid(req):
    row = find('standingPositions', standingPositionUUID=req.form('standingPositionUUID'))
    if row is None:
        return reply(code=1, msg='站点不存在')
    return reply(dict(row, faroInfos=row.get('faroInfos', []), thetaInfos=row.get('thetaInfos', []),
                      cameraInfos=row.get('cameraInfos', [])))
