"""Backend stand-in: upload, pay and activate a project (a "model") from its operation screen.

Paying for stations is a billing service (WeChat Pay's native QR orders): unifiedOrder makes an
order of numOfTradingSites stations at unitPriceOfTradingSites fen each and answers a code_url to
draw as a QR code; wxOrder/polling answers the order's trade_state, NOTPAY until the payer pays.
Nobody pays here: the "wx_payments" table, which the seed leaves empty, holds the payments a payer
made after scanning a code, {"modelUid": 5001, "total_fee": 58} (fen); only a data file a test
passes to the server fills it. An unpaid order stays NOTPAY. A model's traded stations
(numOfTradedSites) are the stations of its paid orders, null while it has none. activateSolver
marks a model of the user activated.
"""
import time

from server import DATA, find, next_uid, reply, route

STATE_DESC = {'NOTPAY': '订单未支付', 'SUCCESS': '支付成功'}


def own_model(req, model_uid):
    return find('models', uid=int(model_uid), clientUid=req.user()['uid'])


@route('GET', 'model/{modelUid}/numOfTradedSites')
def traded_sites(req, modelUid):
    if own_model(req, modelUid) is None:
        return reply(code=1, msg='项目不存在')
    paid = [o['numOfTradingSites'] for o in DATA.setdefault('wx_orders', [])
            if o['modelUid'] == int(modelUid) and o['trade_state'] == 'SUCCESS']
    return reply({'numOfTradedSites': sum(paid) if paid else None})


@route('POST', 'client/{clientUid}/manufacture/native/unifiedOrder')
def unified_order(req, clientUid):
    model_uid = int(req.form('modelUid') or 0)
    unit_price = int(req.form('unitPriceOfTradingSites') or 0)
    count = int(req.form('numOfTradingSites') or 0)
    if int(clientUid) != req.user()['uid'] or own_model(req, model_uid) is None:
        return reply(code=1, msg='项目不存在')
    if unit_price < 1 or count < 1:
        return reply(code=2, msg='订单金额错误')
    uid = next_uid('wx_orders')
    out_trade_no = '%s%d' % (time.strftime('%Y%m%d%H%M%S'), uid)
    DATA['wx_orders'].append({'uid': uid, 'out_trade_no': out_trade_no, 'clientUid': int(clientUid),
                              'modelUid': model_uid, 'unitPriceOfTradingSites': unit_price,
                              'numOfTradingSites': count, 'total_fee': unit_price * count,
                              'trade_state': 'NOTPAY'})
    return reply({'code_url': 'weixin://wxpay/bizpayurl?pr=' + out_trade_no, 'out_trade_no': out_trade_no})


@route('POST', 'wxOrder/polling')
def order_state(req):
    order = find('wx_orders', out_trade_no=req.form('out_trade_no'))
    if order is None:
        return reply(code=1, msg='订单不存在')
    if order['trade_state'] == 'NOTPAY':
        payment = find('wx_payments', modelUid=order['modelUid'], total_fee=order['total_fee'])
        if payment is not None:
            DATA['wx_payments'].remove(payment)
            order['trade_state'] = 'SUCCESS'
    return reply({'trade_state': order['trade_state'], 'trade_state_desc': STATE_DESC[order['trade_state']]})


@route('POST', 'model/{modelUid}/activateSolver')
def activate_solver(req, modelUid):
    model = own_model(req, modelUid)
    if model is None:
        return reply(code=1, msg='项目不存在')
    model['activated'] = True
    return reply()
