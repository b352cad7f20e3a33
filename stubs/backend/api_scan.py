"""Backend stand-in: the scan side's projects (list, create, edit, members and their colours,
delete), the company's workers and the app's version with its apk download (ScanApi)."""
import json
import time

from server import DATA, find, next_uid, reply, route

PROJECT_FIELDS = ('projectName', 'location', 'companyName', 'createUserId', 'createUserName', 'isPublic')


def arg(req, name, default=None):
    value = req.form(name)
    return default if value is None else value


def page_of(rows, req):
    page, size = int(arg(req, 'page', 0)), int(arg(req, 'pageSize', 20))
    rows = sorted(rows, key=lambda p: p['createTime'], reverse=True)
    return reply([{k: v for k, v in p.items() if k != 'users'} for p in rows[page * size:(page + 1) * size]])


def project_by_id(project_id):
    return find('projects', projectId=int(project_id))


def members(project):
    return [u['userId'] for u in project['users']]


@route('GET', 'project/getAllProjectList')
def all_projects(req):
    company = arg(req, 'companyName')
    return page_of([p for p in DATA.setdefault('projects', []) if p['companyName'] == company], req)


@route('GET', 'project/getProjectListByUserId')
def my_projects(req):
    user_id = int(arg(req, 'userId'))
    return page_of([p for p in DATA.setdefault('projects', [])
                    if p['createUserId'] == user_id or user_id in members(p)], req)


def delete_projects(req, projects):
    if any(p is None for p in projects):
        return reply(code=1, msg='工程不存在')
    if any(p['createUserId'] != req.user()['uid'] for p in projects):
        return reply(code=2, msg='只有创建者可以删除工程')
    for p in projects:
        DATA['projects'].remove(p)
    return reply('ok')


@route('GET', 'project/deleteProjectByProjectIds')
def delete_by_ids(req):
    return delete_projects(req, [project_by_id(i) for i in arg(req, 'projectIds', '').split(',') if i])


@route('GET', 'project/deleteProjectByProjectName')
def delete_by_name(req):
    return delete_projects(req, [find('projects', projectName=arg(req, 'projectName'), companyName=req.user()['company'])])


@route('POST', 'project/createProject')
def create_project(req):
    body = req.json()
    if not (body.get('projectName') or '').strip():
        return reply(code=1, msg='工程名称不能为空')
    if find('projects', projectName=body['projectName'], companyName=body.get('companyName')):
        return reply(code=3, msg='工程名称已存在')
    project_id = max([p['projectId'] for p in DATA.setdefault('projects', [])] + [5000]) + 1
    project = {k: body.get(k) for k in PROJECT_FIELDS}
    project.update(id=project_id, projectId=project_id, createTime=int(time.time() * 1000),
                   users=[{'userId': u['userId'], 'color': u['color']} for u in body.get('users') or []])
    DATA['projects'].append(project)
    return reply()


@route('POST', 'project/editProject')
def edit_project(req):
    body = req.json()
    project = project_by_id(body.get('projectId'))
    if project is None:
        return reply(code=1, msg='工程不存在')
    uid = req.user()['uid']
    if uid != project['createUserId'] and uid not in members(project):
        return reply(code=2, msg='没有修改此工程的权限')
    if not (body.get('projectName') or '').strip():
        return reply(code=1, msg='工程名称不能为空')
    project.update({k: body.get(k) for k in ('projectName', 'location', 'isPublic')})
    return reply()


@route('POST', 'project/editWorkers')
def edit_workers(req):
    project = project_by_id(req.form('projectId'))
    if project is None:
        return reply(code=1, msg='工程不存在')
    if req.user()['uid'] != project['createUserId']:
        return reply(code=2, msg='只有创建者可以修改成员')
    project['users'] = [{'userId': u['userId'], 'color': u['color']} for u in json.loads(req.form('users'))]
    return reply()


@route('GET', 'project/getProjectWorkersColor')
def workers_color(req):
    project = project_by_id(arg(req, 'projectId'))
    return reply(project['users']) if project else reply(code=1, msg='工程不存在')


@route('GET', 'user/getCompanyWorkers')
def company_workers(req):
    company_id = int(arg(req, 'companyId'))
    return reply([{'id': u['uid'], 'userName': u['name']} for u in DATA['users'] if u.get('companyId') == company_id])


@route('GET', 'file/getAppVersion', needs_user=False)
def app_version(req):
    version = find('appVersions', appType=arg(req, 'appType'))
    if version is None:
        return reply(code=1, msg='没有该类型的App')
    host, port = req.server.server_address
    return reply({'versionCode': version['versionCode'], 'versionName': version['versionName'],
                  'content': version['content'], 'url': 'http://%s:%d/file/apk/%s' % (host, port, version['file'])})


@route('GET', 'file/apk/{name}', needs_user=False)
def apk(req, name):
    version = find('appVersions', file=name)
    return version['apkText'].encode('utf-8') if version else reply(code=1, msg='文件不存在')
