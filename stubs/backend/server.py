#!/usr/bin/env python3
"""Stand-in for the app's backend (the real one can't be had here).

Answers the three API calls that ApiModel makes, POST app/detail, app/addToken and
app/addInstallData, from settings.json beside this file (or the file given as the first argument),
and records every JSON body that it is sent: each is printed as it arrives, and GET /received
lists them all.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

settings_path = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), "settings.json")
with open(settings_path) as f:
    SETTINGS = json.load(f)
RECEIVED = []


class Backend(BaseHTTPRequestHandler):
    def reply(self, status, payload):
        body = json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        sent = json.loads(self.rfile.read(length) or b"{}")
        call = self.path.rstrip("/").rsplit("/", 1)[-1]
        RECEIVED.append({"call": call, "body": sent})
        print(f"received {call}: {json.dumps(sent)}", flush=True)
        if call == "detail":
            data = {key: SETTINGS[key] for key in ("url", "appDownloads", "topUrl")}
        elif call in ("addToken", "addInstallData"):
            data = "ok"
        else:
            return self.reply(404, {"code": 404, "msg": "no such call", "data": None})
        self.reply(200, {"code": 200, "msg": "success", "data": data})

    def do_GET(self):
        if self.path.rstrip("/") == "/received":
            return self.reply(200, RECEIVED)
        self.reply(404, {"code": 404, "msg": "no such call", "data": None})

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(os.environ.get("BACKEND_PORT", SETTINGS.get("port", 8080)))
    print(f"backend stand-in on http://localhost:{port}/", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Backend).serve_forever()
