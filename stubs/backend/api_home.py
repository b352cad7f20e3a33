"""Backend stand-in: Home's project list, the device (photographic equipment) and the lease.

The lease is a billing service: a user's paid time is the "balances" table, which the seed leaves
empty, so every lease starts unpaid (no time left) unless a data file given to the server pays it.
"""
import time

from server import DATA, find, next_uid, reply, route

EQUIPMENT_FIELDS = ('equipmentName', 'imei', 'equipmentMac', 'spareEquipmentMac', 'cameraSerialNumber', 'cameraMac')


def now_millis():
    return int(time.time() * 1000)


@route('GET', 'app/client/{clientUid}/models/all')
def models(req, clientUid):
    return reply([m for m in DATA.setdefault('models', []) if m['clientUid'] == int(clientUid)])


@route('GET', 'owner/{phone}/photographicEquipment')
def equipment_by_owner(req, phone):
    owner = find('users', phone=phone)
    return reply(owner and find('equipments', clientUid=owner['uid']))


@route('GET', 'client/{clientUid}/photographicEquipment')
def equipment_by_client(req, clientUid):
    return reply(find('equipments', clientUid=int(clientUid)))


@route('POST', 'photographicEquipment')
def add_equipment(req):
    body = req.json()
    if find('equipments', imei=body.get('imei')):
        return reply(None, msg='设备已存在')
    equipment = {k: body.get(k) for k in EQUIPMENT_FIELDS}
    equipment.update(uid=next_uid('equipments'), clientUid=body['clientUid'], disabled=False)
    DATA.setdefault('equipments', []).append(equipment)
    return reply(equipment)


@route('PATCH', 'photographicEquipment')
def update_equipment(req):
    body = req.json()
    equipment = find('equipments', uid=body.get('uid'))
    if equipment is None:
        return reply(code=1, msg='设备不存在')
    equipment.update({k: body.get(k) for k in EQUIPMENT_FIELDS})
    return reply(equipment)


def running_order(user_uid):
    for order in DATA.setdefault('leases', []):
        if order['userUid'] == user_uid and not order['timingEndSign']:
            order['remainingTimeMillis'] = max(0, order['balance'] - (now_millis() - order['startMillis']))
            return order
    return None


def order_reply(order, code=0, msg='ok'):
    keys = ('uid', 'timingEndSign', 'remainingTimeMillis', 'mobileDeviceUuid', 'startTime')
    return reply({k: order[k] for k in keys}, code=code, msg=msg)


@route('GET', 'client/{clientUid}/lease')
def lease_order(req, clientUid):
    order = running_order(int(clientUid))
    return order_reply(order) if order else reply(code=-3, msg='没有租赁订单')


@route('POST', 'lease/start/{ownerUid}/{userUid}')
def lease_start(req, ownerUid, userUid):
    user_uid = int(userUid)
    order = running_order(user_uid)
    if order:
        return order_reply(order, code=-2, msg='租赁进行中')
    paid = find('balances', userUid=user_uid)
    balance = paid['millis'] if paid else 0
    order = {'uid': next_uid('leases'), 'ownerUid': int(ownerUid), 'userUid': user_uid,
             'mobileDeviceUuid': req.form('mobileDeviceUuid'), 'balance': balance,
             'startMillis': now_millis(), 'startTime': time.strftime('%Y-%m-%d %H:%M:%S'),
             'timingEndSign': balance <= 0, 'remainingTimeMillis': balance}
    # 没有余额时不开始计时，只回答剩余时间为 0
    if balance > 0:
        DATA['leases'].append(order)
    return order_reply(order)


@route('POST', 'lease/end/{userUid}/{leaseDetailUid}')
def lease_end(req, userUid, leaseDetailUid):
    order = running_order(int(userUid))
    if order is None or order['uid'] != int(leaseDetailUid):
        return reply(code=-1, msg='订单已结束')
    order['timingEndSign'] = True
    paid = find('balances', userUid=order['userUid'])
    if paid:
        paid['millis'] = order['remainingTimeMillis']
    return reply()
