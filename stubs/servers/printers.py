#!/usr/bin/env python3
# Stand-ins for the network printers the client prints PDFs to (SaveFileOnPrint): a raw TCP
# "AppSocket" printer (port 9100) that keeps every byte it receives, and an IPP printer (HTTP POST
# /ipp/print, port 631) that answers each request with an IPP response it encodes itself (RFC 8010)
# and keeps the documents. They are not printers: nothing is printed. Everything received goes to
# files in the output folder and is listed at GET /_control/jobs on the IPP port.
# Python 3 standard library only.
#
#   python3 printers.py [--out-dir DIR] [--socket-port 9100] [--ipp-port 631]
#   The client uses the ports 9100 and 631 on the server's PrinterIP, so a run for the client keeps
#   those defaults (631 needs root or a lowered net.ipv4.ip_unprivileged_port_start).
import argparse
import json
import os
import socketserver
import struct
import sys
import threading
import time
from http.server import ThreadingHTTPServer

from standin_http import StandInHandler

TEXT_TAGS = range(0x41, 0x4A)
STATE = {"lock": threading.Lock(), "jobs": [], "next": 0}


def keep(kind, data, attributes=None):
    """Saves what a printer received and lists it; returns the job id."""
    with STATE["lock"]:
        STATE["next"] += 1
        job_id = STATE["next"]
    base = os.path.join(STATE["dir"], "%s-%03d" % (kind, job_id))
    with open(base + (".pdf" if kind == "ipp" else ".prn"), "wb") as f:
        f.write(data)
    job = {"id": job_id, "kind": kind, "file": f.name, "size": len(data), "time": time.time(),
           "attributes": attributes or {}}
    start, end = data.find(b"%PDF"), data.rfind(b"%%EOF")
    if kind == "appsocket" and start >= 0 and end > start:
        with open(base + ".pdf", "wb") as f:
            f.write(data[start:end + 5] + b"\n")
        job["pdf"] = f.name
    with STATE["lock"]:
        STATE["jobs"].append(job)
    sys.stderr.write("%s %s job %d: %d bytes -> %s\n" % (time.strftime("%H:%M:%S"), kind, job_id, len(data), job["file"]))
    return job_id


class AppSocketHandler(socketserver.BaseRequestHandler):
    def handle(self):
        self.request.settimeout(60)
        chunks = []
        try:
            while True:
                chunk = self.request.recv(65536)
                if not chunk:
                    break
                chunks.append(chunk)
        except OSError:
            pass
        if chunks:
            keep("appsocket", b"".join(chunks))


def parse_ipp(data):
    """Version, operation, request id, the attributes by name, and the document after them."""
    version, operation, request_id = data[0:2], struct.unpack(">H", data[2:4])[0], struct.unpack(">I", data[4:8])[0]
    attributes, name, i = {}, "", 8
    while i < len(data):
        tag = data[i]
        i += 1
        if tag == 0x03:
            break
        if tag < 0x10:
            continue
        length = struct.unpack(">H", data[i:i + 2])[0]
        name = data[i + 2:i + 2 + length].decode("utf-8", "replace") or name
        i += 2 + length
        length = struct.unpack(">H", data[i:i + 2])[0]
        raw = data[i + 2:i + 2 + length]
        i += 2 + length
        if tag in (0x21, 0x23) and length == 4:
            value = struct.unpack(">i", raw)[0]
        elif tag == 0x22:
            value = raw != b"\x00"
        elif tag in TEXT_TAGS:
            value = raw.decode("utf-8", "replace")
        else:
            value = raw.hex()
        attributes.setdefault(name, []).append(value)
    return version, operation, request_id, attributes, data[i:]


def attribute(tag, name, value):
    if isinstance(value, int):
        value = struct.pack(">i", value)
    elif isinstance(value, str):
        value = value.encode("utf-8")
    name = name.encode("utf-8")
    return bytes([tag]) + struct.pack(">H", len(name)) + name + struct.pack(">H", len(value)) + value


def ipp_response(status, request_id, job_id=None, job_uri=""):
    """An IPP/1.1 response: status, the request id echoed, charset and language, job attributes."""
    out = b"\x01\x01" + struct.pack(">HI", status, request_id) + b"\x01"
    out += attribute(0x47, "attributes-charset", "utf-8") + attribute(0x48, "attributes-natural-language", "en")
    if job_id is not None:
        out += b"\x02" + attribute(0x45, "job-uri", job_uri) + attribute(0x21, "job-id", job_id)
        out += attribute(0x23, "job-state", 9) + attribute(0x44, "job-state-reasons", "job-completed-successfully")
    return out + b"\x03"


class IppHandler(StandInHandler):
    server_version = "IppStandIn/1.0"

    def reply(self, status, data, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path == "/_control/jobs":
            with STATE["lock"]:
                return self.reply(200, json.dumps(STATE["jobs"], indent=1).encode(), "application/json")
        self.reply(404, b"not found", "text/plain")

    def do_POST(self):
        body = self.read_body()
        if self.path.split("?")[0] != "/ipp/print":
            return self.reply(404, b"not found", "text/plain")
        if len(body) < 9:
            return self.reply(400, b"not an IPP request", "text/plain")
        version, operation, request_id, attributes, document = parse_ipp(body)
        self.log_message("IPP operation 0x%04x request %d (version %d.%d)", operation, request_id, version[0], version[1])
        if operation == 0x0002:  # Print-Job, the only operation the client sends
            job_id = keep("ipp", document, attributes)
            host = self.headers.get("Host", "127.0.0.1")
            data = ipp_response(0x0000, request_id, job_id, "ipp://%s/ipp/print/%d" % (host, job_id))
        else:
            data = ipp_response(0x0501, request_id)  # operation not supported
        self.reply(200, data, "application/ipp")


def main():
    env = os.environ.get
    parser = argparse.ArgumentParser(description="AppSocket and IPP printer stand-ins.")
    parser.add_argument("--host", default=env("PRINTERS_HOST", "127.0.0.1"))
    parser.add_argument("--out-dir", default=env("PRINTERS_DIR", "printed"))
    parser.add_argument("--socket-port", type=int, default=int(env("PRINTERS_SOCKET_PORT", "9100")))
    parser.add_argument("--ipp-port", type=int, default=int(env("PRINTERS_IPP_PORT", "631")))
    args = parser.parse_args()
    STATE["dir"] = os.path.abspath(args.out_dir)
    os.makedirs(STATE["dir"], exist_ok=True)
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    raw = socketserver.ThreadingTCPServer((args.host, args.socket_port), AppSocketHandler)
    raw.daemon_threads = True
    ipp = ThreadingHTTPServer((args.host, args.ipp_port), IppHandler)
    ipp.daemon_threads = True
    threading.Thread(target=raw.serve_forever, daemon=True).start()
    print("printer stand-ins: AppSocket %s:%d, IPP http://%s:%d/ipp/print, files in %s"
          % (args.host, args.socket_port, args.host, args.ipp_port, STATE["dir"]), flush=True)
    try:
        ipp.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
