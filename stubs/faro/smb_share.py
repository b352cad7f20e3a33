#!/usr/bin/env python3
"""Stand-in for a FARO laser scanner (a device, which can't be had here).

The app reads the scanner's scans over its SMB share (jcifs, SMB1): this runs Debian's samba
(smbd, `server min protocol = NT1`, guest access, bound to 127.0.0.1) with the share `Scans`
on PORT, whose folder Scans/Scans holds a few scans the stand-in makes itself. Like a scanner that
joins the phone's hotspot, it adds its line (address 127.0.0.1:PORT and MAC) to the hotspot client
table the app reads (the app's setting hotspot_client_table) and takes it out again when it stops.

    smb_share.py PORT ROOT CLIENT_TABLE [MAC]
"""
import getpass
import os
import random
import signal
import subprocess
import sys

SCANS = [('Scan001.fls', 300000), ('Scan002.fls', 120000)]


def make_scans(scans):
    os.makedirs(os.path.join(scans, 'Workspace'), exist_ok=True)
    for name, size in SCANS:
        path = os.path.join(scans, name)
        if not os.path.exists(path):
            rnd = random.Random(name)
            with open(path, 'wb') as f:
                f.write(bytes(rnd.getrandbits(8) for _ in range(size)))


def write_conf(root, port):
    run = os.path.join(root, 'run')
    os.makedirs(run, exist_ok=True)
    conf = os.path.join(run, 'smb.conf')
    with open(conf, 'w') as f:
        f.write('''[global]
    server role = standalone server
    smb ports = %(port)d
    bind interfaces only = yes
    interfaces = lo
    server min protocol = NT1
    ntlm auth = yes
    map to guest = Bad User
    restrict anonymous = 0
    guest account = %(user)s
    disable netbios = yes
    load printers = no
    printing = bsd
    printcap name = /dev/null
    disable spoolss = yes
    pid directory = %(run)s
    lock directory = %(run)s
    state directory = %(run)s
    cache directory = %(run)s
    private dir = %(run)s
    ncalrpc dir = %(run)s/ncalrpc
    log file = %(run)s/log.smbd
[Scans]
    path = %(share)s
    guest ok = yes
    read only = yes
''' % {'port': port, 'user': getpass.getuser(), 'run': run, 'share': os.path.join(root, 'share', 'Scans')})
    return conf


def table_lines(table):
    if not os.path.exists(table):
        return ['IP address       HW type     Flags       HW address            Mask     Device\n']
    with open(table) as f:
        return f.readlines()


def main():
    port, root, table = int(sys.argv[1]), os.path.abspath(sys.argv[2]), sys.argv[3]
    mac = sys.argv[4] if len(sys.argv) > 4 else '00:21:5a:fa:20:01'
    make_scans(os.path.join(root, 'share', 'Scans', 'Scans'))
    conf = write_conf(root, port)
    # its own session: smbd signals its whole process group when it stops
    smbd = subprocess.Popen(['smbd', '--foreground', '--no-process-group', '--configfile=' + conf], start_new_session=True)
    line = '127.0.0.1:%d  0x1         0x2         %s     *        wlan0\n' % (port, mac)
    lines = table_lines(table) + [line]
    with open(table, 'w') as f:
        f.writelines(lines)

    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    signal.signal(signal.SIGINT, lambda *_: sys.exit(0))
    try:
        smbd.wait()
    finally:
        lines = [l for l in table_lines(table) if l != line]
        with open(table, 'w') as f:
            f.writelines(lines)
        smbd.terminate()
        smbd.wait()


if __name__ == '__main__':
    main()
