"""Backend stand-in: a model's correlated scenes (the "scenes" table: masterModelUid, slaveModelUid,
sceneName, rank), which a label's "switch scene" function lists."""
from server import DATA, reply, route


@route('GET', 'model/{uid}/scenes')
def scenes(req, uid):
    rows = [s for s in DATA.get('scenes', []) if s['masterModelUid'] == int(uid)]
    return reply(sorted(rows, key=lambda s: s.get('rank') or 0))
