"""Backend stand-in: the STS answer that gives the app's OSS client (OSSAuthCredentialsProvider,
set up by OssService from the oss_sts_server setting) its temporary credentials for the cloud
storage. The credentials are the "oss_sts" table (seed_oss.json), which the OSS stand-in
(stubs/oss/server.py) checks every request's signature against; they are handed out for an hour.
"""
import time

from server import DATA, route


@route('GET', 'oss/sts', needs_user=False)
def sts(req):
    credentials = DATA['oss_sts'][0]
    expiration = time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime(time.time() + 3600))
    return dict(StatusCode=200, Expiration=expiration, **credentials)
