"""Backend stand-in: the user's projects on the server for the download screen (c/dbWorksList).

Lists the logged-in user's models (the "models" table that Home's list and project creation
share), newest first, optionally those whose name holds the keyword, a page at a time.
"""
from server import DATA, reply, route

WORKS_FIELDS = ('uid', 'modelName', 'address', 'finished', 'panoramaUrl', 'panoramaOriginOssUrl')


@route('GET', 'c/dbWorksList')
def works_list(req):
    keyword = (req.form('keyword') or '').strip()
    page_num = max(1, int(req.form('pageNum') or 1))
    page_size = max(1, int(req.form('pageSize') or 16))
    works = sorted((m for m in DATA.setdefault('models', [])
                    if m['clientUid'] == req.user()['uid'] and keyword in (m.get('modelName') or '')),
                   key=lambda m: m['uid'], reverse=True)
    page = works[(page_num - 1) * page_size:page_num * page_size]
    return reply({'pageNum': page_num, 'pageSize': page_size, 'size': len(page), 'total': len(works),
                  'isLastPage': page_num * page_size >= len(works),
                  'list': [{k: m.get(k) for k in WORKS_FIELDS} for m in page]})
