"""Backend stand-in: login and the user's profile (LoginPresenter)."""
import secrets

from server import TOKENS, find, reply, route


@route('POST', 'c/login', needs_user=False)
def login(req):
    user = find('users', phone=req.form('phone'))
    if user is None:
        return reply(code=1001, msg='用户不存在')
    if user['password'] != req.form('password'):
        return reply(code=1002, msg='密码错误')
    token = secrets.token_hex(16)
    TOKENS[token] = user['uid']
    req.headers_out['alpcerToken'] = token
    return reply({'uid': user['uid'], 'phone': user['phone'], 'name': user['name']}, msg='登录成功')


@route('GET', 'c/profile')
def profile(req):
    user = req.user()
    return reply({'uid': user['uid'], 'phone': user['phone'], 'name': user['name'],
                  'companyId': user.get('companyId'), 'company': user['company'], 'menus': user['menus']})
