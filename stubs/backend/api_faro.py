"""Backend stand-in: the FARO point-cloud pictures placed on a floor picture (ScanApi
getFaroPlyPicInfo, upFaroPlyPic): the list of a floor picture's placed pictures, and saving one
(a picture already placed for the same standing point on that floor is replaced)."""
from email.parser import BytesParser
from email.policy import HTTP

from server import DATA, find, reply, route


def parts(req):
    """The fields of a multipart/form-data body."""
    head = ('Content-Type: ' + req.headers['Content-Type'] + '\r\n\r\n').encode('utf-8')
    message = BytesParser(policy=HTTP).parsebytes(head + req.body)
    return {part.get_param('name', header='content-disposition'): part.get_payload(decode=True).decode('utf-8')
            for part in message.iter_parts()}


@route('GET', 'file/getFaroPlyPicInfo')
def faro_ply_pic_info(req):
    project_id, floor_id = int(req.form('projectId')), int(req.form('floorPicId'))
    return reply([p for p in DATA.get('faroPlyPics', [])
                  if p['projectId'] == project_id and p['floorPlanPicId'] == floor_id])


@route('POST', 'file/uploadFaroPlyFileInfoWithOSS')
def upload_faro_ply_pic(req):
    f = parts(req)
    floor_id = int(f['floorPlanPictureId'])
    picture = find('floorPlanPictures', floorPlanPictureId=floor_id)
    if picture is None:
        return reply(code=1, msg='平面图不存在')
    pics = DATA.setdefault('faroPlyPics', [])
    old = find('faroPlyPics', floorPlanPicId=floor_id, standUuid=f['standUuid'])
    if old:
        pics.remove(old)
    row = {'faroPlyPicId': old['faroPlyPicId'] if old else max([p['faroPlyPicId'] for p in pics] + [9500]) + 1,
           'floorPlanPicId': floor_id, 'projectId': int(f['projectId']), 'standUuid': f['standUuid'],
           'originalFileName': f['originalFileName'], 'saveFileName': f['saveFileName'],
           'uploaderId': int(f['uploaderId']), 'uploaderName': f['uploaderName'], 'uploadTime': int(f['uploadTime']),
           'ossPath': f['OSSPath'], 'leftTopMatrix': f['leftTopMatrix'], 'picMoveInfo': f['picMoveInfo'],
           'faroName': f['faroName'], 'width': float(f['width']), 'height': float(f['height'])}
    pics.append(row)
    return reply(row)
