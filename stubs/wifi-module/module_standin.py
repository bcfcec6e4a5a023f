#!/usr/bin/env python3
"""
Stand-in for a unit's Wi-Fi module as the app reaches it on the module's own access point
(for local runs and tests; not the real device). Written from the app's callers (AWService,
IHService and their deserializers).

It serves one HTTP path, POST /api.cgi, with a JSON body {"command": ..., "data": {...}} and
answers {"success": bool, "data": {...}}:
  login      data {username, password} (admin/admin)      -> data.id.sessionID (a new session)
  getinfo    no session needed                            -> data.info {lastError, hasOldFirmware}
  getaplist  data {sessionID}                             -> data.getaplist [{ssid, security,
                                                             channel, rssi}]
  getconfig  data {sessionID}                             -> data.config {regdomain}
  setconfig  data {sessionID, ssid, security, pass, [dhcp "0", ip, netmask, dfltgw],
             [wepauth, wepkeyindex]} or {sessionID, regdomain}; kept as pending until reboot
  reboot     data {sessionID}   applies what setconfig left: the region, or the network, which
             the module then tries to join among the networks it sees: lastError 0 when it
             joins, 1 when the SSID is not there, 2 when the security or password is wrong
  wpsstart   data {sessionID}   WPS starts (kept in the state)
  identify   data {sessionID}   the module blinks (counted)
A command with an unknown session gets success false.

The module's generation follows its name: an INTESISHOME... module (old firmware) takes the
security in words ("none", "wep", "wpa-personal") or as the codes below, WEP with or without
wepauth and wepkeyindex, and static addresses as dotted text; a
DEVICE_... module takes the codes "0" open, "1" WEP (the key as hex of its bytes), "2"/"3"
WPA/WPA2, and the addresses as "[a,b,c,d]".

For tests: GET /_state gives the module's state as JSON, POST /_reset restores the start state,
POST /_refuse/<command> makes the module answer that command with success false until the reset.

Usage: python3 stubs/wifi-module/module_standin.py [--port 18090] [--name DEVICE_1A2B3C] [--region 1]
Standard library only.
"""

import argparse
import copy
import json
import re
import secrets
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

# The networks the module sees around it, with the passwords their routers expect.
NETWORKS = [
    {"ssid": "HomeNet", "security": 3, "channel": 6, "rssi": 200,
     "password": "homepass123"},
    {"ssid": "OfficeWep", "security": 1, "channel": 11, "rssi": 180,
     "password": "abcde"},
    {"ssid": "CafeOpen", "security": 0, "channel": 1, "rssi": 150,
     "password": ""},
]

OPEN_WORDS = {"0", "none"}
NEW_CODES = {"0", "1", "2", "3"}
OLD_WORDS = {"none", "wep", "wpa-personal"}


class Module:
    def __init__(self, name, region):
        self.name = name
        self.start_region = region
        self.lock = threading.Lock()
        self.reset()

    @property
    def old_firmware(self):
        return self.name.startswith("INTESISHOME")

    def reset(self):
        self.sessions = set()
        self.region = self.start_region
        self.last_error = 0
        self.network = None        # the network configuration in force
        self.joined = None         # the SSID the module joined with it
        self.pending = None        # set by setconfig, applied by reboot
        self.identify_count = 0
        self.wps_started = False
        self.reboots = 0
        self.refused = set()

    def state(self):
        return {"region": self.region, "lastError": self.last_error, "network": self.network,
                "joined": self.joined, "identifyCount": self.identify_count,
                "wpsStarted": self.wps_started, "reboots": self.reboots}

    def handle(self, body):
        command = body.get("command")
        data = body.get("data") or {}
        if command in self.refused:
            return False, None
        if command == "login":
            if data.get("username") != "admin" or data.get("password") != "admin":
                return False, None
            session = secrets.token_hex(8)
            self.sessions.add(session)
            return True, {"id": {"sessionID": session}}
        if command == "getinfo":
            return True, {"info": {"lastError": self.last_error, "hasOldFirmware": self.old_firmware}}
        if data.get("sessionID") not in self.sessions:
            return False, None
        if command == "getaplist":
            return True, {"getaplist": [{k: n[k] for k in ("ssid", "security", "channel", "rssi")}
                                        for n in NETWORKS]}
        if command == "getconfig":
            return True, {"config": {"regdomain": self.region}}
        if command == "setconfig":
            pending = self.check_config(data)
            if pending is None:
                return False, None
            self.pending = pending
            return True, {}
        if command == "reboot":
            self.apply_pending()
            self.sessions.clear()
            return True, {}
        if command == "wpsstart":
            self.wps_started = True
            return True, {}
        if command == "identify":
            self.identify_count += 1
            return True, {}
        return False, None

    def check_config(self, data):
        """The configuration setconfig asks for, or None when the module would refuse it."""
        if "regdomain" in data:
            region = data["regdomain"]
            return {"regdomain": region} if region in (0, 1, 2) else None
        ssid, security = data.get("ssid"), str(data.get("security"))
        if not ssid or security not in (OLD_WORDS | NEW_CODES if self.old_firmware else NEW_CODES):
            return None
        config = {"ssid": ssid, "security": security, "pass": data.get("pass"), "dhcp": True}
        if security == "1" and not self.old_firmware:
            try:
                config["pass"] = bytes.fromhex(data.get("pass") or "").decode("utf-8")
            except ValueError:
                return None
        if security == "wep" and ("wepauth" in data or "wepkeyindex" in data):
            if data.get("wepauth") not in ("open", "shared") or data.get("wepkeyindex") not in ("1", "2", "3", "4"):
                return None
            config.update(wepauth=data["wepauth"], wepkeyindex=data["wepkeyindex"])
        if str(data.get("dhcp", "1")) == "0":
            addresses = {k: parse_address(data.get(k), self.old_firmware) for k in ("ip", "netmask", "dfltgw")}
            if None in addresses.values():
                return None
            config.update(addresses, dhcp=False)
        return config

    def apply_pending(self):
        self.reboots += 1
        pending, self.pending = self.pending, None
        if pending is None:
            return
        if "regdomain" in pending:
            self.region = pending["regdomain"]
            return
        self.network = pending
        self.wps_started = False
        router = next((n for n in NETWORKS if n["ssid"] == pending["ssid"]), None)
        if router is None:
            self.last_error, self.joined = 1, None
        elif (router["security"] == 0) != (pending["security"] in OPEN_WORDS) or \
                (router["security"] != 0 and pending["pass"] != router["password"]):
            self.last_error, self.joined = 2, None
        else:
            self.last_error, self.joined = 0, router["ssid"]


def parse_address(value, dotted):
    """Four numbers 0..255 from "a.b.c.d" (old firmware) or "[a,b,c,d]" (new), else None."""
    match = re.fullmatch(r"(\d+)\.(\d+)\.(\d+)\.(\d+)" if dotted else r"\[(\d+),(\d+),(\d+),(\d+)\]",
                         str(value or ""))
    if not match or any(int(p) > 255 for p in match.groups()):
        return None
    return ".".join(match.groups())


def make_handler(module):
    class Handler(BaseHTTPRequestHandler):
        def reply(self, status, payload):
            body = json.dumps(payload).encode("utf-8")
            self.send_response(status)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def do_GET(self):
            if self.path == "/_state":
                with module.lock:
                    self.reply(200, copy.deepcopy(module.state()))
            else:
                self.reply(404, {"success": False})

        def do_POST(self):
            length = int(self.headers.get("Content-Length") or 0)
            raw = self.rfile.read(length)
            if self.path == "/_reset":
                with module.lock:
                    module.reset()
                self.reply(200, {"success": True})
                return
            if self.path.startswith("/_refuse/"):
                with module.lock:
                    module.refused.add(self.path[len("/_refuse/"):])
                self.reply(200, {"success": True})
                return
            if self.path != "/api.cgi":
                self.reply(404, {"success": False})
                return
            try:
                body = json.loads(raw.decode("utf-8") or "{}")
            except ValueError:
                self.reply(400, {"success": False})
                return
            with module.lock:
                success, data = module.handle(body)
            self.reply(200, {"success": success, "data": data} if success else {"success": False})

        def log_message(self, fmt, *args):
            pass

    return Handler


def main():
    parser = argparse.ArgumentParser(description="Wi-Fi module stand-in (/api.cgi)")
    parser.add_argument("--port", type=int, default=18090)
    parser.add_argument("--name", default="DEVICE_1A2B3C", help="the module's access point name")
    parser.add_argument("--region", type=int, default=1, help="0 USA, 1 Europe, 2 Japan")
    args = parser.parse_args()
    module = Module(args.name, args.region)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(module))
    print("wifi module %s on http://127.0.0.1:%d/api.cgi" % (args.name, args.port), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
