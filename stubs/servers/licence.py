#!/usr/bin/env python3
# Stand-in for the licence server (the SLK sign-in service at http://<licence server>:<port>/api/sessions).
# It is not the real service and it always refuses: the session POST is answered without a valid
# signature (it holds no signing key, so nothing it sends can pass the client's check), and the
# settings' reachability GET on the same URL is answered with 200. What arrives is kept for tests
# (/_control/sessions). Python 3 standard library only.
#
#   python3 licence.py [--port 9099]
# A session is answered 200 with a JSON body and no Licence-QuerySignature header (client: code 6).
import argparse
import json
import os
import threading
import time
from http.server import ThreadingHTTPServer

from standin_http import StandInHandler


class Handler(StandInHandler):
    server_version = "LicenceStandIn/1.0"

    def reply(self, status, obj):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def do_GET(self):
        state = self.server.state
        if self.path.split("?")[0] == "/api/sessions":
            return self.reply(200, {"service": "licence stand-in", "sessions": "refused"})
        if self.path == "/_control/sessions":
            with state["lock"]:
                return self.reply(200, {"sessions": state["sessions"]})
        self.reply(404, {"error": "not found"})

    do_HEAD = do_GET

    def do_POST(self):
        state = self.server.state
        body = self.read_body()
        path = self.path.split("?")[0]
        if path != "/api/sessions":
            return self.reply(404, {"error": "not found"})
        try:
            query = json.loads(body.decode("utf-8") or "{}")
        except ValueError:
            query = {"raw": body.decode("utf-8", "replace")}
        with state["lock"]:
            state["sessions"].append({"time": time.time(), "queryId": self.headers.get("Licence-QueryID", ""),
                                      "query": query})
        self.reply(200, {"ClientSessionID": query.get("ClientSessionID", ""), "Result": "NoLicense",
                         "Message": "Нет свободных лицензий"})


def main():
    parser = argparse.ArgumentParser(description="Licence server stand-in that always refuses.")
    parser.add_argument("--host", default=os.environ.get("LICENCE_HOST", "127.0.0.1"))
    parser.add_argument("--port", type=int, default=int(os.environ.get("LICENCE_PORT", "9099")))
    args = parser.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    server.state = {"lock": threading.Lock(), "sessions": []}
    print("licence stand-in: http://%s:%d/api/sessions (refuses)" % (args.host, args.port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
