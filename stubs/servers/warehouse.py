#!/usr/bin/env python3
# Stand-in for the warehouse server: the SOAP 1.1 web service "TSD" that the terminal calls at
# http(s)://<server>[:<port>]/<base>/ws/TSD/, and the server's web portal at /<base>/hs/portal/.
# It is not the real server. It answers every operation the client calls, in the shapes the client
# reads, computing its answers from the request and from its own forms file (forms.xml beside it),
# and keeps what arrives (calls, messages, pictures) for tests to read and steer through
# /_control/. It never gives a licence key. Python 3 standard library only; the TLS port uses a
# self-signed key made at start with the openssl command. A failure, status message or task set
# through /_control/ with an "imei" reaches only that terminal; without one, every terminal
# (DELETE of fail-next or tasks with ?imei= removes only that terminal's).
#
#   python3 warehouse.py [--port 8081] [--tls-port 8443] ...   (see --help)
import argparse
import base64
import hashlib
import json
import os
import re
import socket
import ssl
import struct
import subprocess
import sys
import tempfile
import threading
import time
import zlib
import xml.etree.ElementTree as ET
from http.server import ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

from standin_http import StandInHandler

SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/"
XSI = "http://www.w3.org/2001/XMLSchema-instance"
HERE = os.path.dirname(os.path.abspath(__file__))
ONE_SHOT = ("printID", "СтрокаКартинкиBase64")


def local(tag):
    return tag.rsplit("}", 1)[-1]


def esc(value, attr=False):
    s = str(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    if attr:
        s = s.replace('"', "&quot;").replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;")
    return s


def b64(data):
    return base64.b64encode(data).decode("ascii")


def element_xml(el, name=None):
    """Writes an element with no whitespace between elements, so that only leaf text is text."""
    tag = name or local(el.tag)
    attrs = "".join(' %s="%s"' % ("xsi:type" if k == "{%s}type" % XSI else local(k), esc(v, True))
                    for k, v in el.attrib.items())
    if len(el):
        body = "".join(element_xml(child) for child in el)
    else:
        body = esc(el.text) if el.text and el.text.strip() else ""
    return "<%s%s>%s</%s>" % (tag, attrs, body, tag) if body else "<%s%s/>" % (tag, attrs)


def items_xml(values, tag="Item"):
    """A ValuesForm-like list: one element per value, the key in its first attribute, Name."""
    return "".join('<%s Name="%s">%s</%s>' % (tag, esc(k, True), esc(v), tag) if v != ""
                   else '<%s Name="%s"/>' % (tag, esc(k, True)) for k, v in values.items())


def make_pdf(text, label=""):
    """A one-page PDF: the ASCII label drawn on the page, the full text in its /Title."""
    shown = (label or text).encode("ascii", "replace").decode("ascii")
    shown = shown.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    stream = "BT /F1 18 Tf 40 780 Td (%s) Tj ET" % shown
    title = (b"\xfe\xff" + text.encode("utf-16-be")).hex().upper()
    objects = [
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R "
        "/Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length %d >>\nstream\n%s\nendstream" % (len(stream), stream),
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        "<< /Title <%s> /Producer (warehouse stand-in) >>" % title,
    ]
    out = b"%PDF-1.4\n"
    offsets = []
    for number, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += ("%d 0 obj\n%s\nendobj\n" % (number, body)).encode("ascii")
    xref = len(out)
    out += ("xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)).encode("ascii")
    out += "".join("%010d 00000 n \n" % o for o in offsets).encode("ascii")
    out += ("trailer\n<< /Size %d /Root 1 0 R /Info 6 0 R >>\nstartxref\n%d\n%%%%EOF\n"
            % (len(objects) + 1, xref)).encode("ascii")
    return out


def make_png(size=16, rgb=(0x15, 0x65, 0xC0)):
    """A small solid square PNG."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\x00" + bytes(rgb) * size for _ in range(size))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


class Fail(Exception):
    """A reply other than a normal answer: a SOAP fault, an HTTP error or no answer at all."""

    def __init__(self, kind, text="", seconds=0.0, code=1):
        super().__init__(kind)
        self.kind, self.text, self.seconds, self.code = kind, text, seconds, code

    def fault_text(self):
        if self.kind == "json":
            return "<json>%s</json>" % json.dumps({"code": self.code, "text": self.text or "Управление перехвачено"},
                                                  ensure_ascii=False)
        if self.kind == "format":
            return self.text or "Неверный формат сообщения"
        if self.kind == "busy":
            return self.text or "Предыдущий вызов еще обрабатывается"
        if self.kind == "bare":
            return None
        return self.text or "Ошибка сервера"


class Forms:
    """The forms file: forms by (operation, form), dynamic forms, the catalogue."""

    def __init__(self, path):
        root = ET.parse(path).getroot()
        self.start = (root.get("StartOperation"), root.get("StartForm"))
        self.catalogue = [dict(g.attrib) for g in root.iter("Goods")]
        self.forms = {}
        for operation in root.findall("Operation"):
            for form in operation.findall("Form"):
                self.forms[(operation.get("Name"), form.get("Name"))] = form
        self.dynamic = []
        for group in root.findall("Dynamic"):
            for form in group.findall("Form"):
                key = (group.get("Operation", "Динамическая"), form.get("Name"))
                self.forms[key] = form
                self.dynamic.append(key)

    def defaults(self, key):
        values = {"Ошибка": ""}
        for value in self.forms[key].findall("Values/Value"):
            values[value.get("Name")] = value.text or ""
        values["Операция"], values["Страница"] = key
        return values

    def goods(self, text):
        text = (text or "").strip().lower()
        return [g for g in self.catalogue
                if not text or any(text in g.get(f, "").lower() for f in ("Name", "Code", "Barcode"))]

    def wire(self, key, values, name="Form"):
        """The form as sent: without Values and Server, its macros and catalogue rows filled in."""
        rows = []

        def build(el):
            copy = ET.Element(el.tag, {k: self.macros(v) for k, v in el.attrib.items()})
            copy.text = self.macros(el.text)
            for child in el:
                if child.tag in ("Values", "Server"):
                    continue
                if child.tag == "RowsFromCatalogue":
                    for g in self.goods(values.get(child.get("Filter", ""), "")):
                        rows.append(g)
                        row = ET.SubElement(copy, "RowTable")
                        for column in ("Code", "Name", "Stock"):
                            ET.SubElement(row, "Cell", {"V": g.get(column, "")})
                    continue
                copy.append(build(child))
            return copy
        text = element_xml(build(self.forms[key]), name)
        return text.replace("{{rows}}", str(len(rows)))

    @staticmethod
    def macros(text):
        if not text or "{{" not in text:
            return text
        text = text.replace("{{png}}", b64(make_png()))
        return re.sub(r"\{\{pdf:(.*?)\}\}", lambda m: b64(make_pdf(m.group(1))), text)


def subst(template, values):
    text = re.sub(r"\[##(.+?)##\]", lambda m: values.get(m.group(1), ""), template or "")
    return Forms.macros(text)


def number(text):
    try:
        return float((text or "0").replace(",", ".").strip() or "0")
    except ValueError:
        return 0.0


class Params:
    """The children of the request's operation element, by local name."""

    def __init__(self, op_el):
        self.children = {local(c.tag): c for c in op_el} if op_el is not None else {}

    def text(self, name, default=""):
        child = self.children.get(name)
        if child is None or any(local(k) in ("null", "nil") and v == "true" for k, v in child.attrib.items()):
            return default
        return child.text or ""

    def items(self, name):
        child = self.children.get(name)
        return {} if child is None else {i.get("Name", local(i.tag)): i.text or "" for i in child}

    def summary(self):
        out = {}
        for name, child in self.children.items():
            if len(child):
                out[name] = {"attributes": dict((local(k), v) for k, v in child.attrib.items()),
                             "items": [dict([("name", i.get("Name", local(i.tag)))] +
                                            [("value", (i.text or "")[:200])]) for i in child]}
            else:
                out[name] = (child.text or "")[:200]
        return out


class Warehouse:
    """The server's state; one lock guards it."""

    def __init__(self, args):
        self.args = args
        self.lock = threading.Lock()
        self.forms = Forms(args.forms)
        self.settings = {"ConfigurationVersion": str(args.config_version)}
        self.update = None
        self.status = {"message": "", "signal": False, "times": 1}
        self.licence = {"GetKey": "empty", "GetCloudKey": "ERROR:NoLicense"}
        self.sessions, self.calls, self.messages, self.tasks, self.failures = {}, [], [], [], []
        self.pictures, self.prints, self.counters = {}, {}, {}

    def next_id(self, prefix):
        self.counters[prefix] = self.counters.get(prefix, 0) + 1
        return "%s-%06d" % (prefix, self.counters[prefix])

    def set_update(self, path, version, hash_override):
        with open(path, "rb") as f:
            data = f.read()
        self.update = {"file": path, "data": data, "version": str(version),
                       "hash": hash_override or hashlib.md5(data).hexdigest().upper()}

    def update_items(self):
        u = self.update
        return {"ClientVersion": u["version"], "Hash": u["hash"], "Update": "Да"} if u else {}

    # ---- sessions: the form each terminal (IMEI) is on, and its values ----

    def enter(self, imei, key, values=None):
        merged = self.forms.defaults(key)
        merged.update(values or {})
        merged["Операция"], merged["Страница"] = key
        self.sessions[imei] = {"form": key, "values": merged}
        return self.sessions[imei]

    def run_rules(self, rules, v):
        for r in rules:
            tag, name = r.tag, r.get("Name", "")
            if tag == "When":
                if v.get(name, "") == r.get("Equals", "") and not self.run_rules(r, v):
                    return False
            elif tag == "Required":
                if v.get(name, "").strip() == "":
                    v["Ошибка"] = subst(r.get("Error") or "ОШИБКА: не заполнено " + name, v)
                    return False
            elif tag == "Set":
                v[name] = subst(r.get("Value", ""), v)
            elif tag == "Lookup":
                found = None
                if r.get("Key"):
                    code = v.get(r.get("Key"), "")
                    found = next((g for g in self.forms.catalogue if code and code in (g.get("Barcode"), g.get("Code"))), None)
                elif r.get("Row"):
                    rows = self.forms.goods(v.get(r.get("Filter", ""), ""))
                    index = int(number(v.get(r.get("Row"), "0"))) - 1
                    found = rows[index] if 0 <= index < len(rows) else None
                if found is None:
                    if r.get("Error"):
                        v["Ошибка"] = subst(r.get("Error"), v)
                        return False
                    continue
                for field, target in r.attrib.items():
                    if field not in ("Key", "Row", "Filter", "Error"):
                        v[target] = found.get(field, "")
            elif tag == "Print":
                job = {"id": self.next_id("PRN"), "protocol": subst(r.get("Protocol", ""), v),
                       "quantity": subst(r.get("Quantity", "1"), v), "text": subst(r.get("Text", ""), v),
                       "printer": subst(r.get("Printer", ""), v), "served": 0}
                self.prints[job["id"]] = job
                v["printID"] = ",".join(x for x in (v.get("printID", ""), job["id"]) if x)
            elif tag == "Fail":
                raise Fail(r.get("Kind", "fault"), subst(r.get("Text", ""), v))
        return True

    # ---- the operations; each returns the inside of the response wrapper ----

    def op_GetCurrentSettings(self, p, imei):
        values = dict(self.settings)
        values.update(self.update_items())
        return "<m:return>%s</m:return>" % items_xml(values)

    def op_GetForms(self, p, imei):
        session = self.sessions.get(imei)
        if session is None or p.text("IsStart") == "true":
            session = self.enter(imei, self.forms.start)
        key = session["form"]
        return "<m:return><Operation Name=\"%s\">%s</Operation><ValuesForm>%s</ValuesForm></m:return>" % (
            esc(key[0], True), self.forms.wire(key, session["values"]), items_xml(session["values"]))

    def op_LoadFormByName(self, p, imei):
        key = (p.text("Operation"), p.text("Form"))
        if key not in self.forms.forms:
            raise Fail("fault", "Форма не найдена: %s/%s" % key)
        values = self.sessions.get(imei, {}).get("values", {})
        self.sessions[imei] = {"form": key, "values": values}
        return self.forms.wire(key, values, "m:return")

    def op_GetDynamicForm(self, p, imei):
        values = p.items("Data")
        name = values.get("ДинамическаяФорма", "")
        key = next((k for k in self.forms.dynamic if k[1] == name), self.forms.dynamic[0] if self.forms.dynamic else None)
        if key is None:
            raise Fail("fault", "Нет динамических форм")
        self.sessions[imei] = {"form": key, "values": values}
        return self.forms.wire(key, values, "m:return")

    def op_GetData(self, p, imei):
        submitted = p.items("Data")
        session = self.sessions.get(imei) or self.enter(imei, self.forms.start)
        key = session["form"]
        values = self.forms.defaults(key)
        values.update(submitted)
        for name in ONE_SHOT:
            values.pop(name, None)
        values["Ошибка"] = ""
        values["Операция"], values["Страница"] = key
        server = self.forms.forms[key].find("Server")
        self.run_rules(server if server is not None else [], values)
        values["Действие"] = ""
        session["values"] = values
        return "<m:return>%s</m:return>" % items_xml(values)

    def op_GetPrint(self, p, imei):
        job = self.prints.get(p.text("ID"))
        if job is None:
            values = dict.fromkeys(("PrinterName", "Quantity", "pdf", "PrinterIP", "Protocol"), "")
        else:
            job["served"] += 1
            values = {"PrinterName": job["printer"], "Quantity": job["quantity"],
                      "pdf": b64(make_pdf(job["text"], job["id"])), "PrinterIP": self.args.printer_ip,
                      "Protocol": job["protocol"]}
        return "<m:return>%s</m:return>" % items_xml(values)

    def op_AddMessage(self, p, imei):
        self.messages.append({"op": "AddMessage", "time": time.time(), "imei": imei,
                              "event": p.text("EventName"), "type": p.text("Type"), "text": p.text("Message"),
                              "correlationId": p.text("CorrelationId")})
        return "<m:return/>"

    def op_AddIncomingMessage(self, p, imei):
        message = p.children.get("Message")
        attributes = {} if message is None else {local(k): v for k, v in message.attrib.items()}
        files = [] if message is None else [{"name": f.get("Name", ""), "base64": f.text or ""} for f in message]
        self.messages.append({"op": "AddIncomingMessage", "time": time.time(), "imei": imei,
                              "user": p.text("IDUser"), "type": attributes.get("Type", ""),
                              "topic": attributes.get("Topic", ""), "text": attributes.get("Text", ""), "files": files})
        return "<m:return>true</m:return>"

    def op_GetKey(self, p, imei):
        # no key: an empty wrapper; "invalid": text that is no key (base64 of plain words)
        if self.licence["GetKey"] == "invalid":
            return "<m:return>%s</m:return>" % b64("NOT A LICENCE KEY".encode())
        return ""

    def op_GetCloudKey(self, p, imei):
        answer = self.licence["GetCloudKey"]
        if answer == "invalid":
            answer = b64(os.urandom(48))
        return "<m:return>%s</m:return>" % esc(answer)

    def op_GetMobileClient(self, p, imei):
        return "<m:return>%s</m:return>" % b64(self.update["data"]) if self.update else ""

    def op_Ping(self, p, imei):
        return "<m:return>true</m:return>"

    def picture_reply(self, picture_id):
        return "<m:return><PictureId>%s</PictureId></m:return>" % esc(picture_id)

    def op_AddPicture(self, p, imei):
        picture_id = self.next_id("PIC")
        self.pictures[picture_id] = {"collection": p.text("CollectionName"), "imei": imei, "data": p.text("Data")}
        return self.picture_reply(picture_id)

    def op_EditPicture(self, p, imei):
        picture_id = p.text("PictureID")
        if picture_id not in self.pictures:
            raise Fail("fault", "Картинка не найдена: " + picture_id)
        self.pictures[picture_id].update(collection=p.text("CollectionName"), data=p.text("Data"))
        return self.picture_reply(picture_id)

    def op_DeletePicture(self, p, imei):
        picture_id = p.text("PictureID")
        if self.pictures.pop(picture_id, None) is None:
            raise Fail("fault", "Картинка не найдена: " + picture_id)
        return self.picture_reply(picture_id)

    def op_StatusTSD(self, p, imei, heartbeat=True):
        message, signal = "", "false"
        if heartbeat and self.status["message"] and self.status.get("imei", "") in ("", imei):
            message, signal = self.status["message"], "true" if self.status["signal"] else "false"
            self.status["times"] -= 1
            if self.status["times"] == 0:
                self.status["message"] = ""
        return "<m:return>%s<Signal>%s</Signal></m:return>" % (
            "<Message>%s</Message>" % esc(message) if message else "<Message/>", signal)

    def op_GetExchangeTasks(self, p, imei):
        out = []
        for task in list(self.tasks):
            if task.get("imei", "") not in ("", imei):
                continue
            items = task["items"] or (self.update_items() if task["Type"] == "UpdateClient" else {})
            out.append('<Task Type="%s">%s</Task>' % (esc(task["Type"], True), items_xml(items)) if items
                       else '<Task Type="%s"/>' % esc(task["Type"], True))
            task["times"] -= 1
            if task["times"] == 0:
                self.tasks.remove(task)
        return "<m:return>%s</m:return>" % "".join(out) if out else "<m:return/>"

    def answer(self, op, p):
        """The inside of the response wrapper for one call; raises Fail for a failure reply."""
        imei = p.text("IMEI")
        base = op[:-4] if op.endswith("_2_0") else op
        if base == "StatusTSD":
            return self.op_StatusTSD(p, imei, op.endswith("_2_0") or p.text("Active") == "true")
        handler = getattr(self, "op_" + base, None)
        if handler is None:
            raise Fail("fault", "Метод не найден: " + op)
        return handler(p, imei)

    def take_failure(self, op, imei):
        for rule in self.failures:
            if rule.get("imei", "") not in ("", imei):
                continue
            if rule.get("op", "*") in ("*", op, op[:-4] if op.endswith("_2_0") else op):
                rule["count"] -= 1
                if rule["count"] == 0:
                    self.failures.remove(rule)
                return Fail(rule.get("kind", "fault"), rule.get("text", ""), float(rule.get("seconds", 0)),
                            int(rule.get("code", 1)))
        return None


def envelope(op, ns, inner):
    return ('<?xml version="1.0" encoding="UTF-8"?><soap:Envelope xmlns:soap="%s" xmlns:xsd="http://www.w3.org/2001/XMLSchema" '
            'xmlns:xsi="%s"><soap:Body><m:%sResponse xmlns:m="%s">%s</m:%sResponse></soap:Body></soap:Envelope>'
            % (SOAP_ENV, XSI, op, esc(ns, True), inner, op))


def fault_envelope(text):
    return ('<?xml version="1.0" encoding="UTF-8"?><soap:Envelope xmlns:soap="%s"><soap:Body><soap:Fault>'
            '<faultcode>soap:Server</faultcode>%s</soap:Fault></soap:Body></soap:Envelope>'
            % (SOAP_ENV, "" if text is None else "<faultstring>%s</faultstring>" % esc(text)))


PORTAL_PAGE = """<!DOCTYPE html><html><head><meta charset="utf-8"><title>Портал склада</title></head>
<body><h1>Портал склада</h1><p>База: %s</p><p>Пользователь: %s</p>
<p><a href="report.txt">Отчёт об остатках</a></p></body></html>"""


class Handler(StandInHandler):
    server_version = "WarehouseStandIn/1.0"

    @property
    def state(self):
        return self.server.state

    def reply(self, status, body, content_type="text/xml; charset=utf-8", headers=()):
        data = body.encode("utf-8") if isinstance(body, str) else body
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def reply_json(self, obj, status=200):
        self.reply(status, json.dumps(obj, ensure_ascii=False, indent=1), "application/json; charset=utf-8")

    def credentials(self):
        """The user:password of the request's Basic authorisation, "" without one."""
        auth = self.headers.get("Authorization", "")[6:]
        return base64.b64decode(auth).decode("utf-8", "replace") if auth else ""

    def drop(self):
        self.close_connection = True
        try:
            self.connection.shutdown(socket.SHUT_RDWR)
        except OSError:
            pass

    def do_GET(self):
        url = urlparse(self.path)
        if url.path.startswith("/_control/"):
            return self.control("GET", url)
        if re.match(r"^/.+/ws/TSD/?$", url.path):
            return self.reply(200, '<?xml version="1.0" encoding="UTF-8"?><definitions xmlns="http://schemas.xmlsoap.org/wsdl/" '
                                   'name="TSD"><service name="TSD"/></definitions>')
        portal = re.match(r"^/(.+)/hs/portal/(.*)$", url.path)
        if portal:
            with self.state.lock:
                self.state.calls.append({"op": "portal", "time": time.time(), "path": url.path, "auth": self.credentials()})
                failure = self.state.take_failure("portal", "")
            if failure is not None and failure.kind == "slow":
                time.sleep(failure.seconds)
            if portal.group(2) == "":
                user = self.credentials().split(":")[0] or "-"
                return self.reply(200, PORTAL_PAGE % (esc(portal.group(1)), esc(user)), "text/html; charset=utf-8")
            if portal.group(2) == "report.txt":
                text = "\n".join("%s;%s;%s" % (g["Code"], g["Name"], g["Stock"]) for g in self.state.forms.catalogue)
                return self.reply(200, text + "\n", "text/plain; charset=utf-8",
                                  [("Content-Disposition", 'attachment; filename="report.txt"')])
        self.reply(404, "Not found", "text/plain; charset=utf-8")

    do_HEAD = do_GET

    def do_DELETE(self):
        url = urlparse(self.path)
        if url.path.startswith("/_control/"):
            return self.control("DELETE", url)
        self.reply(404, "Not found", "text/plain; charset=utf-8")

    def do_POST(self):
        url = urlparse(self.path)
        body = self.read_body()
        if url.path.startswith("/_control/"):
            return self.control("POST", url, body)
        if not re.match(r"^/.+/ws/TSD/?$", url.path):
            return self.reply(404, "Not found", "text/plain; charset=utf-8")
        self.soap(body)

    def soap(self, body):
        state = self.state
        try:
            # the transport writes its version tag before the envelope; a second declaration is dropped
            root = ET.fromstring(re.sub(rb"^(\s*<\?xml[^>]*\?>)+", b"", body.lstrip(b"\xef\xbb\xbf")))
            soap_body = next(c for c in root if local(c.tag) == "Body")
            op_el = next(iter(soap_body))
        except (ET.ParseError, StopIteration):
            return self.reply(500, fault_envelope("Неверный формат сообщения: не SOAP"))
        op = local(op_el.tag)
        ns = op_el.tag[1:].split("}")[0] if op_el.tag.startswith("{") else ""
        action = self.headers.get("SOAPAction", "").strip('"')
        params = Params(op_el)
        with state.lock:
            call = {"op": op, "time": time.time(), "soapAction": action, "namespace": ns,
                    "imei": params.text("IMEI"), "params": params.summary(), "auth": self.credentials()}
            state.calls.append(call)
            del state.calls[:-1000]
            failure = state.take_failure(op, params.text("IMEI"))
        if failure is not None and failure.kind == "slow":
            time.sleep(failure.seconds)
            failure = None
        with state.lock:
            inner = None
            if failure is None:
                try:
                    inner = state.answer(op, params)
                except Fail as f:
                    failure = f
            call["result"] = failure.kind if failure else "ok"
        self.log_message("SOAP %s -> %s", op, call["result"])
        if failure is None:
            return self.reply(200, envelope(op, ns, inner))
        self.failure_reply(failure)

    def failure_reply(self, failure):
        kind = failure.kind
        if kind == "drop":
            return self.drop()
        if kind.startswith("http"):
            status = int(kind[4:] or 500)
            return self.reply(status, "HTTP %d from the warehouse stand-in" % status, "text/plain; charset=utf-8")
        self.reply(500, fault_envelope(failure.fault_text()))

    # ---- the control and inspection API ----

    def control(self, method, url, body=b""):
        state = self.state
        name = url.path[len("/_control/"):].strip("/")
        query = parse_qs(url.query)
        try:
            data = json.loads(body.decode("utf-8") or "{}") if method == "POST" else {}
        except ValueError:
            return self.reply_json({"error": "body is not JSON"}, 400)
        with state.lock:
            if method == "GET" and name in ("", "state"):
                return self.reply_json({"port": state.args.port, "tlsPort": state.args.tls_port,
                                        "settings": state.settings, "status": state.status,
                                        "licence": state.licence, "tasks": state.tasks, "failures": state.failures,
                                        "update": {k: v for k, v in (state.update or {}).items() if k != "data"},
                                        "sessions": {k: {"form": list(v["form"]), "values": v["values"]}
                                                     for k, v in state.sessions.items()}})
            if method == "GET" and name == "calls":
                ops = query.get("op")
                return self.reply_json([c for c in state.calls if not ops or c["op"] in ops])
            if method == "GET" and name == "messages":
                return self.reply_json(state.messages)
            if method == "GET" and name == "pictures":
                return self.reply_json([{"id": k, "collection": v["collection"], "imei": v["imei"],
                                         "size": len(base64.b64decode(v["data"] or "", validate=False))}
                                        for k, v in state.pictures.items()])
            if method == "POST" and name == "task":
                task = {"Type": data.get("Type", "ControlInterception"),
                        "times": int(data.get("times", 1 if data.get("Type") == "UpdateClient" else -1)),
                        "items": {k: str(v) for k, v in data.get("items", {}).items()}, "imei": data.get("imei", "")}
                state.tasks.append(task)
                return self.reply_json(task)
            if method == "DELETE" and name in ("task", "tasks"):
                imei = query.get("imei", [""])[0]
                state.tasks[:] = [t for t in state.tasks if imei and t.get("imei", "") != imei]
                return self.reply_json({"tasks": []})
            if method == "POST" and name == "status-message":
                state.status = {"message": str(data.get("message", "")), "signal": bool(data.get("signal", False)),
                                "times": int(data.get("times", 1)), "imei": data.get("imei", "")}
                return self.reply_json(state.status)
            if method == "POST" and name == "fail-next":
                rule = {"op": data.get("op", "*"), "kind": data.get("kind", "fault"), "text": data.get("text", ""),
                        "count": int(data.get("count", 1)), "seconds": float(data.get("seconds", 0)),
                        "code": int(data.get("code", 1)), "imei": data.get("imei", "")}
                state.failures.append(rule)
                return self.reply_json(rule)
            if method == "DELETE" and name == "fail-next":
                imei = query.get("imei", [""])[0]
                state.failures[:] = [r for r in state.failures if imei and r.get("imei", "") != imei]
                return self.reply_json({"failures": []})
            if method == "POST" and name == "licence":
                key, cloud = data.get("GetKey", state.licence["GetKey"]), data.get("GetCloudKey", state.licence["GetCloudKey"])
                if key not in ("empty", "invalid") or not (cloud == "invalid" or cloud.startswith("ERROR:")):
                    return self.reply_json({"error": "GetKey: empty|invalid; GetCloudKey: invalid or ERROR:<reason>"}, 400)
                state.licence = {"GetKey": key, "GetCloudKey": cloud}
                return self.reply_json(state.licence)
            if method == "POST" and name == "update":
                try:
                    state.set_update(data["file"], data["version"], data.get("hash"))
                except (KeyError, OSError) as e:
                    return self.reply_json({"error": "update: %s" % e}, 400)
                return self.reply_json({k: v for k, v in state.update.items() if k != "data"})
            if method == "DELETE" and name == "update":
                state.update = None
                return self.reply_json({"update": None})
        self.reply_json({"error": "unknown control %s %s" % (method, name)}, 404)


def make_certificate(folder):
    key, cert = os.path.join(folder, "key.pem"), os.path.join(folder, "cert.pem")
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", cert,
                    "-days", "30", "-subj", "/CN=127.0.0.1", "-addext", "subjectAltName=IP:127.0.0.1,DNS:localhost"],
                   check=True, capture_output=True)
    return key, cert


def main():
    env = os.environ.get
    parser = argparse.ArgumentParser(description="Warehouse server stand-in (SOAP TSD service and portal).")
    parser.add_argument("--host", default=env("WAREHOUSE_HOST", "127.0.0.1"))
    parser.add_argument("--port", type=int, default=int(env("WAREHOUSE_PORT", "8081")))
    parser.add_argument("--tls-port", type=int, default=int(env("WAREHOUSE_TLS_PORT", "8443")),
                        help="HTTPS port for the same service and the portal; 0 for none")
    parser.add_argument("--cert-dir", default=env("WAREHOUSE_CERT_DIR"), help="where the key made at start is kept")
    parser.add_argument("--forms", default=env("WAREHOUSE_FORMS", os.path.join(HERE, "forms.xml")))
    parser.add_argument("--config-version", default=env("WAREHOUSE_CONFIG_VERSION", "5010211"))
    parser.add_argument("--printer-ip", default=env("WAREHOUSE_PRINTER_IP", "127.0.0.1"))
    args = parser.parse_args()

    state = Warehouse(args)
    servers = [ThreadingHTTPServer((args.host, args.port), Handler)]
    if args.tls_port:
        folder = args.cert_dir or tempfile.mkdtemp(prefix="warehouse-tls-")
        os.makedirs(folder, exist_ok=True)
        key, cert = make_certificate(folder)
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(cert, key)
        tls = ThreadingHTTPServer((args.host, args.tls_port), Handler)
        tls.socket = context.wrap_socket(tls.socket, server_side=True)
        servers.append(tls)
        print("warehouse stand-in: TLS certificate %s" % cert, flush=True)
    for server in servers:
        server.state = state
        server.daemon_threads = True
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("warehouse stand-in: http://%s:%d/<base>/ws/TSD/%s" % (
        args.host, args.port, " and https port %d" % args.tls_port if args.tls_port else ""), flush=True)
    try:
        while True:
            time.sleep(3600)
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
