#!/usr/bin/env bash
# The LAN (SMB) server for the tests and tries: Debian's Samba on 127.0.0.1 only, speaking SMB1
# (NT1) as jcifs 1.3.17 needs, with the share "music" (folders and song files) for the user nap,
# password secret. Run as root; running it again restarts the server on a fresh share.
set -euo pipefail
dir=${NAP_SAMBA_DIR:-/tmp/nap-samba}
if ! command -v smbd >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq samba
fi
id nap >/dev/null 2>&1 || useradd -r -M -d /nonexistent -s /usr/sbin/nologin nap
# A server started by an earlier run stops first.
for name in smbd samba-dcerpcd; do
  pid=$(cat "$dir/run/$name.pid" 2>/dev/null || true)
  if [ -n "$pid" ] && grep -qa "$name" "/proc/$pid/cmdline" 2>/dev/null; then
    kill "$pid"
    for i in $(seq 50); do
      kill -0 "$pid" 2>/dev/null || break
      sleep 0.1
    done
  fi
done
rm -rf "$dir/share"
mkdir -p "$dir"/{share,private,lock,state,cache,run,log}
cat > "$dir/smb.conf" <<EOF
[global]
   workgroup = WORKGROUP
   netbios name = NAPLAN
   server role = standalone server
   interfaces = lo
   bind interfaces only = yes
   smb ports = 445 139
   server min protocol = NT1
   ntlm auth = yes
   disable netbios = yes
   map to guest = never
   passdb backend = tdbsam:$dir/private/passdb.tdb
   private dir = $dir/private
   lock directory = $dir/lock
   state directory = $dir/state
   cache directory = $dir/cache
   pid directory = $dir/run
   ncalrpc dir = $dir/run/ncalrpc
   log file = $dir/log/smbd.log
   load printers = no
   printcap name = /dev/null
   disable spoolss = yes

[music]
   path = $dir/share
   valid users = nap
   read only = no
EOF
# The share: folders and song files.
mkdir -p "$dir/share/Music/Album"
head -c 65536 /dev/zero > "$dir/share/Music/Album/one.mp3"
head -c 65536 /dev/zero > "$dir/share/Music/Album/two.mp3"
head -c 65536 /dev/zero > "$dir/share/Music/three.mp3"
echo "notes" > "$dir/share/Music/notes.txt"
chown -R nap "$dir/share"
printf 'secret\nsecret\n' | smbpasswd -c "$dir/smb.conf" -s -a nap >/dev/null
smbd -D -s "$dir/smb.conf"
for i in $(seq 100); do
  (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && exit 0
  sleep 0.1
done
echo "smbd did not start; see $dir/log/smbd.log" >&2
exit 1
