#!/usr/bin/env python3
"""Stand-in for the ad platform's GraphQL API, which can't be had here.

It answers the operations the SDK's Apollo client POSTs (operationName, variables.input, query)
to /graphql, /remote-config, /request-ads and /events: getRemoteConfig, requestAds, requestAd,
requestZing and the invoke (event) mutation. Every answer is computed from the request and from
ads.json beside this file, and is cut to the fields the query selects, in their order.
A request whose Authorization header is not a known app key gets HTTP 401.

  python3 stubs/ad_server.py [port]     (listens on 127.0.0.1, default port 18765)

Also: GET /img/<name>.png (placeholder images), GET /_events (received events, as
[{"method", "params"}]) and GET /_requests (received operations, as
[{"path", "operationName", "input"}]), both in arrival order.
"""
import json
import os
import re
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "ads.json")) as f:
    DATA = json.load(f)
EVENTS, REQUESTS, LOCK = [], [], threading.Lock()


def parse_selections(tokens, i):
    """Reads a selection set starting after '{'; returns ([(field, subselections|None)], next index)."""
    fields = []
    while i < len(tokens) and tokens[i] != "}":
        name, sub, i = tokens[i], None, i + 1
        if i < len(tokens) and tokens[i] == "(":  # skip the arguments
            depth = 0
            while True:
                depth += {"(": 1, ")": -1}.get(tokens[i], 0)
                i += 1
                if depth == 0:
                    break
        if i < len(tokens) and tokens[i] == "{":
            sub, i = parse_selections(tokens, i + 1)
        fields.append((name, sub))
    return fields, i + 1


def root_selections(query):
    tokens = re.findall(r'"(?:\\.|[^"\\])*"|[A-Za-z_]\w*|[{}()]', query or "")
    return parse_selections(tokens, tokens.index("{") + 1)[0] if "{" in tokens else []


def project(value, sel):
    """Keeps only the selected fields; an object given for a scalar field goes out as a JSON string."""
    if isinstance(value, list):
        return [project(v, sel) for v in value]
    if sel is None:
        return json.dumps(value) if isinstance(value, dict) else value
    if not isinstance(value, dict):
        return value
    return {name: project(value.get(name), sub) for name, sub in sel}


def ads_of(table, unit, base, path):
    """The unit's ads (those an entry's "path" limits to another endpoint left out), with ids
    "<unit>:<campaign>_<creative>", defaults and {base} filled in."""
    out = []
    for entry in DATA[table].get(unit or "", []):
        if entry.get("path", path) != path:
            continue
        ad = dict(DATA["defaults"], **entry, id="%s:%s_%s" % (unit, entry["campaign"], entry["creativeId"]))
        out.append(json.loads(json.dumps(ad).replace("{base}", base)))
    return out


def answer(field, inp, app, base, path):
    unit = inp.get("unit")
    if field == "getRemoteConfig":
        return {"displayTag": DATA["displayTag"], "displayTagMacro": DATA["displayTagMacro"],
                "active": app["active"], "resAt": int(time.time() * 1000)}
    if field == "requestAds":
        return ads_of("units", unit, base, path) or None
    if field == "requestAd":
        return (ads_of("units", unit, base, path) or [None])[0]
    if field == "requestZing":
        return (ads_of("zing", unit, base, path) or [None])[0]
    if field == "invoke":
        event = {"method": inp.get("key", inp.get("method")), "params": inp.get("value", inp.get("params"))}
        with LOCK:
            EVENTS.append(event)
        print("EVENT %s %s" % (event["method"], event["params"]), flush=True)
        message = "ok" if event["method"] else "invalid key"  # an event without a key is refused
        return {"message": message, "status": message}
    raise KeyError(field)


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def reply(self, status, body, ctype="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        print("GET %s" % self.path, flush=True)
        img = re.fullmatch(r"/img/([\w-]+\.png)", self.path)
        if img and os.path.isfile(os.path.join(HERE, "img", img.group(1))):
            with open(os.path.join(HERE, "img", img.group(1)), "rb") as f:
                return self.reply(200, f.read(), "image/png")
        if self.path in ("/_events", "/_requests"):
            with LOCK:
                return self.reply(200, list(EVENTS if self.path == "/_events" else REQUESTS))
        self.reply(404, {"error": "not found"})

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        op, inp = body.get("operationName"), (body.get("variables") or {}).get("input") or {}
        app = DATA["apps"].get(self.headers.get("Authorization") or "")
        print("%s %s %s %s" % (self.path, op, "auth-ok" if app else "401", json.dumps(inp)), flush=True)
        with LOCK:
            REQUESTS.append({"path": self.path, "operationName": op, "input": inp})
        if app is None:
            return self.reply(401, {"errors": [{"message": "invalid app key"}]})
        base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)
        data = {}
        try:
            for field, sub in root_selections(body.get("query")) or [("query", None)]:
                data[field] = project(answer(field, inp, app, base, self.path), sub)
        except KeyError as e:
            return self.reply(200, {"data": None, "errors": [{"message": "unknown operation %s" % e}]})
        self.reply(200, {"data": data})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("ad stand-in listening on http://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
