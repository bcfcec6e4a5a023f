#!/usr/bin/env python3
"""
Stand-in for the app's cloud service, for local runs and tests (not the real service).

It keeps in memory what the app reads and changes: accounts (login, profile), facilities
(installations), devices with their registration codes, models and units' status, the error
catalogue, scenes and patterns with their rules, all seeded from a JSON data file. It serves:

  HTTP (--http-port, default 18080)
    POST /api/get/control                 login / full sync (config with the TCP address and a
                                          token), or a partial fetch chosen by the `cmd` field
    POST /api/scenes/{add,del,enableTimer,exe}
    POST /api/patterns/{add,del,ord}
    POST /api/user/{add,detail,edit,changePassword,changeEmail}/
    POST /api/installations/{detail,add,edit,del}/
    POST /api/device/{search,add,detail,edit,del}/
    POST /demo/...                        demo mode: acknowledged, nothing kept
    GET  /web/{about,help,password,terms,wifi-help}[/...]   small HTML pages
    GET  /_state, POST /_reset            the current state as JSON / reseed (for tests)
  TCP (--tcp-port, default 18081)
    connect_req with a token from the login reply -> connect_rsp; `set` is applied to the unit,
    acknowledged with set_ack and pushed back as `status` to every socket of the account;
    `has_changes` is pushed after scene and pattern changes.

Usage: python3 stubs/cloud/cloud_standin.py [--http-port 18080] [--tcp-port 18081]
                                            [--data stubs/cloud/data.json] [--api-token TOKEN]
Standard library only.
"""

import argparse
import copy
import hashlib
import json
import os
import random
import socketserver
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

UID_ALARM_STATUS = 14
UID_ERROR_CODE = 15
UID_ERROR_RESET = 54

CHANGE_SCENE = 1
CHANGE_PATTERN = 3
CHANGE_PATTERN_DELETED = 5
CHANGE_PATTERN_ORDER = 6
CHANGE_PATTERN_NAME_COLOR = 7

NEW_ACCOUNT_PERMISSIONS = {"maxScenes": 10, "maxPatterns": 10, "canEditDevice": True,
                           "canEditProfile": True, "canEditInstallation": True}

WEB_PAGES = {
    "about": ("About", "A stand-in service for local runs and tests of the app."),
    "help": ("Help", "Log in with your account, then pick a unit to control it."),
    "password": ("Password reset", "Enter your e-mail address to receive a reset link."),
    "terms": ("Terms and conditions", "Use of this stand-in service is for testing only."),
    "wifi-help": ("Wi-Fi help", "Hold the unit's module button until its light blinks, then retry."),
}


def md5_hex(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def to_int(value, default=0):
    try:
        return int(str(value).strip())
    except (TypeError, ValueError):
        return default


def section_hash(obj):
    return md5_hex(json.dumps(obj, sort_keys=True))


class ApiError(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code = code
        self.message = message


class State:
    """All data of the service; every access holds self.lock."""

    def __init__(self, data_path):
        self.data_path = data_path
        self.lock = threading.RLock()
        self.reset()

    def reset(self):
        with open(self.data_path, encoding="utf-8") as f:
            seed = json.load(f)
        with self.lock:
            self.accounts = {a["username"]: a for a in seed["accounts"]}
            self.families = {to_int(k): v for k, v in seed["families"].items()}
            self.subfamilies = seed["subfamilies"]
            self.installations = {str(i["id"]): i for i in seed["installations"]}
            self.devices = {}
            for d in seed["devices"]:
                d["status"] = {to_int(k): v for k, v in d.get("status", {}).items()}
                self.devices[d["id"]] = d
            self.errors = seed["errors"]
            self.scenes = {s["id"]: s for s in seed["scenes"]}
            self.patterns = {p["id"]: p for p in seed["patterns"]}
            self.tokens = {}
            self.requests = []
            ids = [0] + list(self.scenes) + [r["id"] for p in self.patterns.values() for r in p["rules"]]
            ids += [s["id"] for p in self.patterns.values() for s in p["scenes"]] + list(self.patterns)
            ids += [to_int(i) for i in self.installations]
            self.next_id = max(ids) + 1

    def new_id(self):
        self.next_id += 1
        return self.next_id - 1

    # ----- accounts

    def account(self, username, password):
        """The account the credentials name (login by user name or e-mail)."""
        for a in self.accounts.values():
            if username in (a["username"], a["email"]) and password == a["password"]:
                return a
        raise ApiError(1, "WRONG_USERNAME_PASSWORD")

    def user_installations(self, account):
        return [i for i in self.installations.values() if i["owner"] == account["username"]]

    def user_devices(self, account):
        inst_ids = [i["id"] for i in self.user_installations(account)]
        devices = [d for d in self.devices.values() if d.get("installation") in inst_ids]
        return sorted(devices, key=lambda d: (d["order"], d["id"]))

    def user_device(self, account, device_id):
        for d in self.user_devices(account):
            if d["id"] == to_int(device_id, -1):
                return d
        raise ApiError(404, "Device not found")

    # ----- control API shapes

    def scene_json(self, s):
        return {"id": s["id"], "name": s["name"], "time": s["time"], "istimer": s["istimer"],
                "enabled": s["enabled"], "repeat": s["repeat"], "deleted": 0,
                "actions": copy.deepcopy(s["actions"])}

    def pattern_json(self, p):
        return {"id": p["id"], "name": p["name"], "color": p["color"], "order": p["order"],
                "scenes": [self.scene_json(s) for s in p["scenes"]],
                "rules": [dict(r) for r in p["rules"]]}

    def user_scenes(self, account):
        return sorted((s for s in self.scenes.values() if s["owner"] == account["username"]),
                      key=lambda s: s["id"])

    def user_patterns(self, account):
        return sorted((p for p in self.patterns.values() if p["owner"] == account["username"]),
                      key=lambda p: (p["order"], p["id"]))

    def user_pattern(self, account, pattern_id):
        p = self.patterns.get(to_int(pattern_id, -1))
        if p is None or p["owner"] != account["username"]:
            raise ApiError(404, "Pattern not found")
        return p

    def login_reply(self, account, hashes, tcp_host, tcp_port):
        devices = self.user_devices(account)
        inst = []
        for i in self.user_installations(account):
            inst.append({"id": i["id"], "name": i["name"], "devices": [
                {"id": d["id"], "name": d["name"], "familyId": d["familyId"], "order": d["order"],
                 "widgets": d["widgets"]} for d in devices if d["installation"] == i["id"]]})
        permissions = dict(account["permissions"])
        token = random.randint(10 ** 8, 10 ** 9 - 1)
        self.tokens[token] = account["username"]
        config = {"hash": section_hash([inst, permissions]), "token": token,
                  "serverIP": tcp_host, "serverPort": tcp_port, "setDelay": 1.0,
                  "lastAppVersion": "1.0", "forceUpdate": 0,
                  "devicesLimit": account.get("devicesLimit", 100), "devicesCount": len(devices),
                  "inst": inst}
        reply = {"config": config, "permissions": permissions}
        sections = {
            "status": [{"deviceId": d["id"], "uid": uid, "value": v}
                       for d in devices for uid, v in sorted(d["status"].items())],
            "error": self.errors,
            "scenes": [self.scene_json(s) for s in self.user_scenes(account)],
            "patterns": [self.pattern_json(p) for p in self.user_patterns(account)],
        }
        for name, items in sections.items():
            h = section_hash(items)
            # a section the app already holds (same hash) is left out
            if str(hashes.get(name, {}).get("hash", "0")) != h:
                reply[name] = {"hash": h, name: items}
        return reply

    def fetch(self, account, cmd):
        """Partial fetch (cmd without "config"): one scene, one pattern, its name/colour, the order."""
        if "scenes" in cmd:
            sid = to_int(cmd["scenes"].get("id"), -1)
            s = self.scenes.get(sid)
            if s is None or s["owner"] != account["username"]:
                found = [p for p in self.user_patterns(account) for ps in p["scenes"] if ps["id"] == sid]
                if found:
                    return {"scenes": {"scenes": []}}
                # gone: tell the app to drop it
                return {"scenes": {"scenes": [{"id": sid, "name": "", "deleted": 1, "actions": []}]}}
            return {"scenes": {"scenes": [self.scene_json(s)]}}
        if "patterns" in cmd:
            q = cmd["patterns"]
            if str(q.get("order", "0")) == "1":
                return {"patterns": {"patterns": [p["id"] for p in self.user_patterns(account)]}}
            try:
                p = self.user_pattern(account, q.get("id"))
            except ApiError:
                return {"patterns": {"patterns": []}}
            if str(q.get("small", "0")) == "1":
                return {"patterns": {"patterns": [
                    {"id": p["id"], "name": p["name"], "color": p["color"], "order": p["order"]}]}}
            return {"patterns": {"patterns": [self.pattern_json(p)]}}
        raise ApiError(2, "UNKNOWN_COMMAND")

    # ----- scenes and patterns

    def clean_actions(self, actions):
        out = []
        for a in actions or []:
            out.append({"deviceId": to_int(a.get("deviceId"), -1), "uid": to_int(a.get("uid")),
                        "value": to_int(a.get("value"))})
        return out

    def store_scene(self, s, target, owner):
        """Creates or updates a scene in target (dict id -> scene); returns its id."""
        sid = to_int(s.get("id"), 0)
        if sid <= 0 or sid not in target:
            sid = self.new_id()
            target[sid] = {"id": sid, "owner": owner}
        scene = target[sid]
        scene.update({"name": str(s.get("name", "")), "time": str(s.get("time", "12:00")),
                      "istimer": to_int(s.get("istimer")), "enabled": to_int(s.get("enabled"), 1),
                      "repeat": to_int(s.get("repeat")),
                      "actions": self.clean_actions(s.get("actions"))})
        return sid

    def store_pattern(self, account, pj):
        """Creates or updates a pattern; rules and scenes are replaced when given. Returns the change."""
        pid = to_int(pj.get("id"), 0)
        p = self.patterns.get(pid)
        if pid <= 0 or p is None or p["owner"] != account["username"]:
            pid = self.new_id()
            order = max([q["order"] for q in self.user_patterns(account)] + [-1]) + 1
            p = {"id": pid, "owner": account["username"], "order": order, "scenes": [], "rules": []}
            self.patterns[pid] = p
            full = True
        else:
            full = "rules" in pj or "scenes" in pj
        p["name"] = str(pj.get("name", p.get("name", "")))
        p["color"] = to_int(pj.get("color"), p.get("color", 0))
        if "scenes" in pj:
            old = {s["id"]: s for s in p["scenes"]}
            kept = {}
            for s in pj["scenes"] or []:
                sid = to_int(s.get("id"), 0)
                if sid in old:
                    kept[sid] = old[sid]
                self.store_scene(s, kept, account["username"])
            p["scenes"] = sorted(kept.values(), key=lambda s: s["time"])
        if "rules" in pj:
            old_ids = {r["id"] for r in p["rules"]}
            rules = []
            for r in pj["rules"] or []:
                # the app uploads a rule's id under "ruleid" and reads it back as "id"
                rid = to_int(r.get("ruleid", r.get("id")), 0)
                if rid <= 0 or rid not in old_ids:
                    rid = self.new_id()
                rule = {"id": rid, "weekdays": to_int(r.get("weekdays")),
                        "startat": str(r.get("startat", "1901-01-01"))}
                if r.get("finishat"):
                    rule["finishat"] = str(r["finishat"])
                rules.append(rule)
            p["rules"] = rules
        return (CHANGE_PATTERN if full else CHANGE_PATTERN_NAME_COLOR), pid

    def apply(self, device, uid, value):
        """Applies one value to a unit; returns the (uid, value) pairs that changed."""
        if uid == UID_ERROR_RESET:
            if value != 1:
                return []
            changed = [(UID_ALARM_STATUS, 0), (UID_ERROR_CODE, 0)]
        else:
            changed = [(uid, value)]
        for u, v in changed:
            device["status"][u] = v
        return changed

    # ----- account API shapes

    def facility_json(self, i):
        return {"id": i["id"], "name": i["name"], "address": i["address"],
                "postalcode": i["postalcode"], "country": i["country"], "timezone": i["timezone"],
                "devices": [d["name"] for d in self.devices.values() if d.get("installation") == i["id"]]}

    def device_detail(self, d, account):
        sub = next((s for s in self.subfamilies if s["id"] == d["subfamily"]), None)
        model = next((m for m in (sub["models"] if sub else []) if m["id"] == d["model"]), None)
        inst = self.installations.get(d.get("installation") or "")
        same_family = [s for s in self.subfamilies if s["familyId"] == d["familyId"]]
        return {
            "id": d["id"], "name": d["name"], "mac": d["mac"],
            "familyId": d["familyId"], "familyName": self.families.get(d["familyId"], ""),
            "subfamily": d["subfamily"], "subfamilyName": sub["name"] if sub else "",
            "model": d["model"], "modelName": model["name"] if model else "",
            "facilityName": inst["name"] if inst else "",
            "facilities": [{"id": i["id"], "name": i["name"]} for i in self.user_installations(account)],
            "subfamilies": [{"id": s["id"], "name": s["name"],
                             "models": [{"id": m["id"], "name": m["name"]} for m in s["models"]]}
                            for s in same_family],
        }

    def public(self):
        with self.lock:
            return {"accounts": list(self.accounts.values()), "installations": list(self.installations.values()),
                    "devices": list(self.devices.values()), "scenes": list(self.scenes.values()),
                    "patterns": list(self.patterns.values()), "requests": self.requests[-200:]}


class Hub:
    """Open TCP sockets of the push channel, by account."""

    def __init__(self):
        self.lock = threading.Lock()
        self.clients = []

    def add(self, client):
        with self.lock:
            self.clients.append(client)

    def remove(self, client):
        with self.lock:
            if client in self.clients:
                self.clients.remove(client)

    def push(self, username, command, data):
        with self.lock:
            targets = [c for c in self.clients if c.username == username]
        for c in targets:
            c.send(command, data)

    def push_status(self, username, device_id, changed):
        for uid, value in changed:
            self.push(username, "status", {"deviceId": device_id, "uid": uid, "value": value})

    def push_changes(self, username, changes):
        self.push(username, "has_changes", {"changes": [{"type": t, "id": i} for t, i in changes]})


STATE = None
HUB = Hub()
OPTIONS = None


class TcpClient(socketserver.BaseRequestHandler):
    """One socket of the push channel: JSON objects one after the other, no separator."""

    def setup(self):
        self.username = None
        self.send_lock = threading.Lock()
        HUB.add(self)

    def finish(self):
        HUB.remove(self)

    def send(self, command, data):
        # ASCII only, no braces inside strings: the app counts braces to split messages
        payload = json.dumps({"command": command, "data": data}, separators=(",", ":")).encode("ascii")
        with self.send_lock:
            try:
                self.request.sendall(payload)
            except OSError:
                pass

    def handle(self):
        decoder = json.JSONDecoder()
        buf = ""
        while True:
            try:
                chunk = self.request.recv(4096)
            except OSError:
                return
            if not chunk:
                return
            buf += chunk.decode("utf-8", "replace")
            while True:
                start = buf.find("{")
                if start < 0:
                    buf = ""
                    break
                try:
                    msg, end = decoder.raw_decode(buf, start)
                except ValueError:
                    buf = buf[start:]
                    break
                buf = buf[end:]
                self.on_message(msg)

    def on_message(self, msg):
        command = msg.get("command") if isinstance(msg, dict) else None
        data = msg.get("data") if isinstance(msg, dict) else None
        if not isinstance(data, dict):
            return
        if command == "connect_req":
            with STATE.lock:
                username = STATE.tokens.get(to_int(data.get("token"), -1))
            self.username = username
            self.send("connect_rsp", {"status": "ok" if username else "error"})
        elif command == "set":
            seq = data.get("seqNo", 0)
            if self.username is None:
                self.send("set_ack", {"seqNo": seq, "status": "error"})
                return
            with STATE.lock:
                account = STATE.accounts.get(self.username)
                try:
                    device = STATE.user_device(account, data.get("deviceId"))
                except ApiError:
                    device = None
                changed = STATE.apply(device, to_int(data.get("uid")), to_int(data.get("value"))) if device else []
            self.send("set_ack", {"seqNo": seq, "status": "ok" if device else "error"})
            if device:
                HUB.push_status(self.username, device["id"], changed)


class Handler(BaseHTTPRequestHandler):
    server_version = "CloudStandIn/1.0"

    def log_message(self, fmt, *args):
        pass

    def reply(self, code, body, content_type="application/json; charset=utf-8"):
        data = body.encode("utf-8") if isinstance(body, str) else body
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.send_header("Connection", "close")
        self.end_headers()
        self.wfile.write(data)

    def reply_json(self, obj):
        self.reply(200, json.dumps(obj))

    def do_GET(self):
        path = urlsplit(self.path).path.rstrip("/")
        parts = path.split("/")
        if len(parts) >= 3 and parts[1] == "web" and parts[2] in WEB_PAGES:
            title, text = WEB_PAGES[parts[2]]
            self.reply(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head>"
                            "<body><h1>%s</h1><p>%s</p></body></html>" % (title, title, text),
                       "text/html; charset=utf-8")
        elif path == "/_state":
            state = STATE.public()
            with HUB.lock:
                state["connections"] = [c.username for c in HUB.clients]
            self.reply_json(state)
        else:
            self.reply(404, "{}")

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        path = urlsplit(self.path).path.rstrip("/")
        parts = path.split("/")[1:]
        try:
            if path == "/_reset":
                STATE.reset()
                self.reply_json({"status": "OK"})
                return
            if parts[0] == "demo":
                # demo mode keeps nothing on the server
                self.reply_json({})
                return
            if parts[0] != "api" or len(parts) < 3:
                self.reply(404, "{}")
                return
            area, method = parts[1], parts[2]
            with STATE.lock:
                STATE.requests.append({"path": path, "body": body})
            if area == "get" and method == "control":
                self.reply_json(self.control(dict(parse_qsl(body, keep_blank_values=True))))
            elif area in ("scenes", "patterns"):
                self.reply_json(self.scenes_patterns(area, method, dict(parse_qsl(body, keep_blank_values=True))))
            elif area in ("user", "installations", "device"):
                fields, data = split_account_body(body)
                self.reply_json(self.account_api(area, method, fields, data))
            else:
                self.reply(404, "{}")
        except ApiError as e:
            self.reply_json({"errorCode": e.code, "errorMessage": e.message})
        except (ValueError, KeyError, TypeError, AttributeError) as e:
            self.reply_json({"errorCode": 400, "errorMessage": "Bad request: %s" % e})

    # ----- control API

    def control(self, form):
        cmd = json.loads(form.get("cmd") or "{}")
        with STATE.lock:
            account = STATE.account(form.get("username", ""), form.get("password", ""))
            if "config" in cmd:
                return STATE.login_reply(account, cmd, "127.0.0.1", OPTIONS.tcp_port)
            return STATE.fetch(account, cmd)

    def scenes_patterns(self, area, method, form):
        changes, statuses = [], []
        with STATE.lock:
            account = STATE.account(form.get("username", ""), form.get("password", ""))
            user = account["username"]
            if area == "scenes":
                if method == "add":
                    for s in json.loads(form["scene"])["scenes"]:
                        old = STATE.scenes.get(to_int(s.get("id"), 0))
                        if old is not None and old["owner"] != user:
                            s = dict(s, id=0)
                        changes.append((CHANGE_SCENE, STATE.store_scene(s, STATE.scenes, user)))
                else:
                    scene = STATE.scenes.get(to_int(form.get("id"), -1))
                    if scene is None or scene["owner"] != user:
                        raise ApiError(404, "Scene not found")
                    if method == "del":
                        del STATE.scenes[scene["id"]]
                        changes.append((CHANGE_SCENE, scene["id"]))
                    elif method == "enableTimer":
                        scene["enabled"] = to_int(form.get("enabled"))
                        changes.append((CHANGE_SCENE, scene["id"]))
                    elif method == "exe":
                        for a in scene["actions"]:
                            try:
                                device = STATE.user_device(account, a["deviceId"])
                            except ApiError:
                                continue
                            statuses.append((device["id"], STATE.apply(device, a["uid"], a["value"])))
                    else:
                        raise ApiError(404, "Unknown method")
            else:
                if method == "add":
                    for pj in json.loads(form["pattern"])["patterns"]:
                        changes.append(STATE.store_pattern(account, pj))
                elif method == "del":
                    p = STATE.user_pattern(account, form.get("id"))
                    del STATE.patterns[p["id"]]
                    changes.append((CHANGE_PATTERN_DELETED, p["id"]))
                elif method == "ord":
                    ids = [to_int(i) for i in json.loads(form["pattern"])["patterns"]]
                    patterns = [STATE.user_pattern(account, i) for i in ids]
                    for order, p in enumerate(patterns):
                        p["order"] = order
                    if ids:
                        changes.append((CHANGE_PATTERN_ORDER, ids[0]))
                else:
                    raise ApiError(404, "Unknown method")
        for device_id, changed in statuses:
            HUB.push_status(user, device_id, changed)
        if changes:
            HUB.push_changes(user, changes)
        return {"status": "OK"}

    # ----- account API

    def account_api(self, area, method, fields, data):
        data = data or {}
        with STATE.lock:
            if area == "user" and method == "add":
                return self.user_add(data)
            account = STATE.account(fields.get("username", ""), fields.get("password", ""))
            if area == "user":
                return self.user_api(account, fields.get("username", ""), method, data)
            if area == "installations":
                return self.installations_api(account, method, data)
            return self.device_api(account, method, data)

    @staticmethod
    def check_token(username, data):
        expected = md5_hex("%s%d%s" % (username, to_int(data.get("time"), -1), OPTIONS.api_token))
        if data.get("token") != expected:
            raise ApiError(403, "Invalid token")

    def user_add(self, data):
        username = str(data.get("username", ""))
        self.check_token(username, data)
        for key in ("username", "email", "password", "firstname", "lastname", "country"):
            if not str(data.get(key, "")).strip():
                raise ApiError(422, "Missing field: %s" % key)
        if username in STATE.accounts:
            raise ApiError(409, "This user name is already taken")
        if any(a["email"] == data["email"] for a in STATE.accounts.values()):
            raise ApiError(409, "This e-mail address is already registered")
        STATE.accounts[username] = {
            "username": username, "email": data["email"], "password": data["password"],
            "firstname": data["firstname"], "lastname": data["lastname"], "country": data["country"],
            "permissions": dict(NEW_ACCOUNT_PERMISSIONS)}
        return {"status": "OK"}

    def user_api(self, account, sent_username, method, data):
        self.check_token(sent_username, data)
        if method == "detail":
            return {"data": {k: account[k] for k in ("username", "email", "firstname", "lastname", "country")}}
        if method == "edit":
            if not account["permissions"].get("canEditProfile"):
                raise ApiError(403, "Not allowed")
            for key in ("firstname", "lastname", "country"):
                if key in data:
                    account[key] = str(data[key])
            return {"status": "OK"}
        if method == "changePassword":
            # a reset link would go out by e-mail
            account["passwordResets"] = account.get("passwordResets", 0) + 1
            return {"status": "OK"}
        if method == "changeEmail":
            email = str(data.get("email", ""))
            if "@" not in email:
                raise ApiError(422, "Invalid e-mail address")
            # changed once the address is verified
            account["pendingEmail"] = email
            return {"status": "OK"}
        raise ApiError(404, "Unknown method")

    def installations_api(self, account, method, data):
        if method == "detail":
            if "id" not in data:
                return {"data": {"installations": [STATE.facility_json(i)
                                                   for i in STATE.user_installations(account)]}}
            return {"data": {"installations": [STATE.facility_json(self.facility(account, data["id"]))]}}
        if not account["permissions"].get("canEditInstallation"):
            raise ApiError(403, "Not allowed")
        if method == "add":
            fid = str(STATE.new_id())
            STATE.installations[fid] = {"id": fid, "owner": account["username"]}
            inst = STATE.installations[fid]
        elif method == "edit":
            inst = self.facility(account, data.get("id"))
        elif method == "del":
            inst = self.facility(account, data.get("id"))
            if any(d.get("installation") == inst["id"] for d in STATE.devices.values()):
                raise ApiError(409, "Move or remove the devices of this facility first")
            del STATE.installations[inst["id"]]
            return {"status": "OK"}
        else:
            raise ApiError(404, "Unknown method")
        for key in ("name", "address", "postalcode", "country"):
            inst[key] = str(data.get(key, inst.get(key, "")))
        inst["timezone"] = to_int(data.get("timezone"), inst.get("timezone", 1))
        return {"status": "OK"}

    @staticmethod
    def facility(account, fid):
        inst = STATE.installations.get(str(fid))
        if inst is None or inst["owner"] != account["username"]:
            raise ApiError(404, "Facility not found")
        return inst

    def device_api(self, account, method, data):
        if method == "search":
            code = str(data.get("code", "")).replace("-", "").upper()
            d = next((d for d in STATE.devices.values() if d["code"] == code), None)
            if d is None:
                raise ApiError(404, "No device has this registration code")
            if d.get("installation") and STATE.installations[d["installation"]]["owner"] != account["username"]:
                raise ApiError(409, "This device belongs to another account")
            return {"data": STATE.device_detail(d, account)}
        if method == "detail":
            return {"data": STATE.device_detail(STATE.user_device(account, data.get("id")), account)}
        if not account["permissions"].get("canEditDevice"):
            raise ApiError(403, "Not allowed")
        if method == "add":
            code = str(data.get("code", "")).replace("-", "").upper()
            d = next((d for d in STATE.devices.values() if d["code"] == code), None)
            if d is None:
                raise ApiError(404, "No device has this registration code")
            if d.get("installation"):
                raise ApiError(409, "This device is already registered")
            insts = STATE.user_installations(account)
            if not insts:
                raise ApiError(409, "Create a facility first")
            devices = STATE.user_devices(account)
            if len(devices) >= account.get("devicesLimit", 100):
                raise ApiError(19, "max_devices_exceeded_error")
            d["installation"] = insts[0]["id"]
            d["name"] = str(data.get("name") or d["name"])
            d["order"] = max([x["order"] for x in devices] + [0]) + 1
            return {"status": "OK"}
        d = STATE.user_device(account, data.get("id"))
        if method == "edit":
            if data.get("name"):
                d["name"] = str(data["name"])
            model = to_int(data.get("model"))
            if model and model != d["model"]:
                sub = next((s for s in STATE.subfamilies for m in s["models"] if m["id"] == model), None)
                if sub is None or sub["familyId"] != d["familyId"]:
                    raise ApiError(422, "Unknown model")
                d["model"], d["subfamily"] = model, sub["id"]
            if data.get("installation"):
                d["installation"] = self.facility(account, data["installation"])["id"]
            return {"status": "OK"}
        if method == "del":
            d["installation"] = None
            return {"status": "OK"}
        raise ApiError(404, "Unknown method")


def split_account_body(body):
    """Form fields, and the JSON of the form-encoded `data` field."""
    fields = dict(parse_qsl(body, keep_blank_values=True))
    raw = fields.pop("data", None)
    return fields, (json.loads(raw) if raw else None)


class TcpServer(socketserver.ThreadingTCPServer):
    daemon_threads = True
    allow_reuse_address = True
    request_queue_size = 128


class HttpServer(ThreadingHTTPServer):
    daemon_threads = True
    allow_reuse_address = True
    request_queue_size = 128


def main(argv=None):
    global STATE, OPTIONS
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Stand-in for the app's cloud service (local runs and tests).")
    parser.add_argument("--http-port", type=int, default=18080)
    parser.add_argument("--tcp-port", type=int, default=18081)
    parser.add_argument("--data", default=os.path.join(here, "data.json"))
    parser.add_argument("--api-token", default="ish-standin-token",
                        help="the app's apiToken, for the account API tokens")
    OPTIONS = parser.parse_args(argv)
    STATE = State(OPTIONS.data)

    tcp = TcpServer(("127.0.0.1", OPTIONS.tcp_port), TcpClient)
    http = HttpServer(("127.0.0.1", OPTIONS.http_port), Handler)
    threading.Thread(target=tcp.serve_forever, daemon=True).start()
    print("cloud stand-in: http://127.0.0.1:%d tcp 127.0.0.1:%d" % (OPTIONS.http_port, OPTIONS.tcp_port),
          flush=True)
    try:
        http.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        tcp.shutdown()


if __name__ == "__main__":
    main()
