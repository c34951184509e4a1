#!/usr/bin/env python3
# Stand-in for the licence server (the SLK sign-in service at http://<licence server>:<port>/api/sessions).
# It is not the real service and it always refuses: the session POST is answered without a valid
# signature (it holds no signing key, so nothing it sends can pass the client's check), and the
# settings' reachability GET on the same URL is answered with 200. What arrives is kept for tests
# (/_control/sessions). Python 3 standard library only.
#
#   python3 licence.py [--port 9099] [--mode nosig|badsig|error500|forbidden]
#     nosig     200 with a JSON body and no Licence-QuerySignature header   (client: code 6)
#     badsig    200 with a signature header that is random bytes           (client: code 6)
#     error500  500                                                        (client: codes 6 and 5)
#     forbidden 403                                                        (client: code 5)
import argparse
import base64
import json
import os
import threading
import time
from http.server import ThreadingHTTPServer

from standin_http import StandInHandler

MODES = ("nosig", "badsig", "error500", "forbidden")


class Handler(StandInHandler):
    server_version = "LicenceStandIn/1.0"

    def reply(self, status, obj, headers=()):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def do_GET(self):
        state = self.server.state
        if self.path.split("?")[0] == "/api/sessions":
            with state["lock"]:
                state["checks"] += 1
            return self.reply(200, {"service": "licence stand-in", "sessions": "refused"})
        if self.path == "/_control/sessions":
            with state["lock"]:
                return self.reply(200, {"mode": state["mode"], "checks": state["checks"], "sessions": state["sessions"]})
        self.reply(404, {"error": "not found"})

    do_HEAD = do_GET

    def do_POST(self):
        state = self.server.state
        body = self.read_body()
        path = self.path.split("?")[0]
        if path == "/_control/mode":
            mode = json.loads(body.decode("utf-8") or "{}").get("mode")
            if mode not in MODES:
                return self.reply(400, {"error": "mode is one of " + ", ".join(MODES)})
            with state["lock"]:
                state["mode"] = mode
            return self.reply(200, {"mode": mode})
        if path == "/_control/reset":
            with state["lock"]:
                state["sessions"], state["checks"] = [], 0
            return self.reply(200, {"reset": True})
        if path != "/api/sessions":
            return self.reply(404, {"error": "not found"})
        try:
            query = json.loads(body.decode("utf-8") or "{}")
        except ValueError:
            query = {"raw": body.decode("utf-8", "replace")}
        with state["lock"]:
            mode = state["mode"]
            state["sessions"].append({"time": time.time(), "queryId": self.headers.get("Licence-QueryID", ""),
                                      "query": query, "answer": mode})
        if mode == "error500":
            return self.reply(500, {"error": "licence server error"})
        if mode == "forbidden":
            return self.reply(403, {"error": "no licence for this client"})
        answer = {"ClientSessionID": query.get("ClientSessionID", ""), "Result": "NoLicense",
                  "Message": "Нет свободных лицензий"}
        headers = [("Licence-QuerySignature", base64.b64encode(os.urandom(256)).decode("ascii"))] if mode == "badsig" else []
        self.reply(200, answer, headers)


def main():
    parser = argparse.ArgumentParser(description="Licence server stand-in that always refuses.")
    parser.add_argument("--host", default=os.environ.get("LICENCE_HOST", "127.0.0.1"))
    parser.add_argument("--port", type=int, default=int(os.environ.get("LICENCE_PORT", "9099")))
    parser.add_argument("--mode", choices=MODES, default=os.environ.get("LICENCE_MODE", "nosig"))
    args = parser.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    server.state = {"lock": threading.Lock(), "mode": args.mode, "sessions": [], "checks": 0}
    print("licence stand-in: http://%s:%d/api/sessions (refuses: %s)" % (args.host, args.port, args.mode), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
