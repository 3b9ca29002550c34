#!/usr/bin/env python3
# Stand-in for the app's backend (the HTTP protocol APIManager speaks), written for local runs and tests.
# Every reply is computed from the request and the in-memory state, seeded from a data file at each start.
# Start: python3 stubs/server/server.py [--port 8765] [--data stubs/server/data.json]   (listens on 127.0.0.1 only)
# Calls: POST /api/<Name> (form body, UTF-8); GET /static/<file>, /download/app-<version>.apk, /invite?code=...
import argparse, html, io, json, math, os, secrets, threading, zipfile
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
FMT = "%Y-%m-%d %H:%M"
OPEN = (1, 2, 3)
STATUS = {1: "审核中", 2: "审核通过", 3: "待还款", 4: "已还款", 5: "已取消"}
S = {}       # the live state, seeded by load()
TOKENS = {}  # token -> UID
LOCK = threading.Lock()


def now(): return datetime.now()
def fmt(d): return d.strftime(FMT)
def ago(days): return fmt(now() - timedelta(days=days))


def load(path):
    with open(path, encoding="utf-8") as f:
        S.update(json.load(f))
    for r in S["Messages"] + S["Orders"]:
        r["AddTime"] = ago(r.pop("AddAgo"))
    for o in S["Orders"]:
        if "LentAgo" in o:
            lent = now() - timedelta(days=o.pop("LentAgo"))
            o["LendTime"], o["DueTime"] = fmt(lent), fmt(lent + timedelta(days=o["Days"]))
    for c in S["Coupons"]:
        c["EndTime"] = (now() + timedelta(days=c.pop("EndIn"))).strftime("%Y-%m-%d")
    S.update(Repays=[], Notes=[])


def ok(data=None, message=""):
    return {"result": 1, "message": message, "data": "" if data is None else json.dumps(data, ensure_ascii=False)}


def fail(message): return {"result": 0, "message": message, "data": ""}


def num(p, k, d=0.0):
    try:
        v = float(p.get(k, ""))
        return v if math.isfinite(v) else d
    except ValueError:
        return d


def paged(items, p):
    i, n = max(int(num(p, "pageIndex", 1)), 1), max(int(num(p, "pageSize", 10)), 1)
    return items[(i - 1) * n:i * n]


def rows(kind, u): return [r for r in S[kind] if r["UID"] == u["UID"]]
def newest(items): return sorted(items, key=lambda r: (r["AddTime"], r["ID"]), reverse=True)
def orders(u): return newest(rows("Orders", u))
def friends(u): return sum(1 for x in S["Users"] if x["InvitedBy"] == u["UID"])
def next_id(kind): return max([r["ID"] for r in S[kind]], default=0) + 1


def own(kind, u, p, key):
    i = int(num(p, key, -1))
    return next((r for r in rows(kind, u) if r["ID"] == i), None)


def late_days(o):
    if not o.get("DueTime"):
        return 0
    return max((now().date() - datetime.strptime(o["DueTime"], FMT).date()).days, 0)


def amounts(o):
    r, m = S["Rates"], o["Money"]
    return {"Renewid": o["ID"], "Paymoney": round(m * r["RenewFee"], 2),
            "AdoptBackM": round(m * (1 + r["InterestPerDay"] * o["Days"]), 2),
            "FinePayable": round(m * r["FinePerDay"] * late_days(o), 2)}


def repayable(u, p, key):
    o = own("Orders", u, p, key)
    return (None, fail("订单不存在")) if not o else (None, fail("该订单不在待还款状态")) if o["Status"] != 3 else (o, None)


# ---- handlers: (params, user or None, "http://host:port/") -> reply ----
def login(p, u, host):
    x = next((x for x in S["Users"] if x["Mobile"] == p.get("phone") and x["Password"] == p.get("password")), None)
    if not x:
        return fail("手机号或密码错误")
    t = secrets.token_hex(16)
    TOKENS[t] = x["UID"]
    return ok({"token": t}, "登录成功")


def member_info(p, u, host):
    unread = sum(1 for m in rows("Messages", u) if m["Status"] == 0)
    return ok({"UID": u["UID"], "Mobile": u["Mobile"], "TrueName": u["TrueName"], "HeadImg": u["HeadImg"],
               "CouponSum": len(rows("Coupons", u)), "FriendSum": friends(u), "Status": unread})


def up_pwd(p, u, host):
    if p.get("oldPwd") != u["Password"]:
        return fail("原密码错误")
    if not p.get("newPwd"):
        return fail("新密码不能为空")
    u["Password"] = p["newPwd"]
    return ok(None, "修改成功")


def apply_status(p, u, host):
    o = next(iter(orders(u)), None)
    if not o or o["Status"] not in OPEN:
        return ok({"Status": 0, "ApplyID": 0, "QQ": S["Basic"]["QQ"]}, "")
    tip = {1: "您的%d元借款申请正在审核中" % o["Money"], 2: "审核已通过，请联系客服办理放款"}.get(o["Status"])
    if o["Status"] == 3:
        a, n = amounts(o), late_days(o)
        total = a["AdoptBackM"] + a["FinePayable"]
        tip = ("已逾期%d天，请尽快还款%.2f元(含罚息%.2f元)" % (n, total, a["FinePayable"]) if n
               else "请于%s前还款%.2f元" % (o["DueTime"][:10], total))
    return ok({"Status": o["Status"], "ApplyID": o["ID"], "QQ": S["Basic"]["QQ"]}, tip)


def apply_loan(p, u, host):
    m, d = num(p, "money"), num(p, "days")
    if m not in S["LoanAmounts"] or d not in S["LoanTerms"]:
        return fail("借款金额或期限不可选")
    if any(o["Status"] in OPEN for o in orders(u)):
        return fail("您有未完成的借款")
    o = {"ID": next_id("Orders"), "UID": u["UID"], "Money": int(m), "Days": int(d), "Status": 1, "AddTime": fmt(now())}
    S["Orders"].append(o)
    return ok({"ApplyID": o["ID"]}, "申请成功")


def cancel_loan(p, u, host):
    o = own("Orders", u, p, "id")
    if not o:
        return fail("订单不存在")
    if o["Status"] != 1:
        return fail("只能取消审核中的订单")
    o["Status"] = 5
    return ok(None, "取消成功")


def my_loans(p, u, host):
    st = int(num(p, "status"))
    items = [o for o in orders(u) if st in (0, o["Status"])]
    return ok([{"ID": o["ID"], "Money": o["Money"], "Days": o["Days"], "LoanStatus": o["Status"],
                "AddTime": o["AddTime"]} for o in paged(items, p)])


def repay_info(p, u, host):
    o, err = repayable(u, p, "id")
    return err or ok(dict(amounts(o), ObjectType=0 if num(p, "objectType", 1) == 0 else 1))


def renew_pay(p, u, host):
    o, err = repayable(u, p, "renewid")
    if err:
        return err
    if not p.get("remark", "").strip():
        return fail("请输入转账备注")
    ot, a, money = int(num(p, "objectType", -1)), amounts(o), round(num(p, "money", -1), 2)
    if ot not in (0, 1):
        return fail("还款类型错误")
    due = round(a["Paymoney"] if ot == 0 else a["AdoptBackM"] + a["FinePayable"], 2)
    if abs(money - due) > 0.001:
        return fail("金额应为%.2f元" % due)
    S["Repays"].append({"ID": next_id("Repays"), "UID": u["UID"], "LoanID": o["ID"], "Money": money, "ObjectType": ot,
                        "PayStyle": int(num(p, "payStyle")), "Remark": p["remark"].strip(), "AddTime": fmt(now())})
    if ot == 1:
        o["Status"] = 4
    else:
        o["DueTime"] = fmt(datetime.strptime(o["DueTime"], FMT) + timedelta(days=o["Days"]))
    return ok(None, "提交成功")


def cert_status(p, u, host): return ok(u["Cert"])
def coupons(p, u, host): return ok([{k: c[k] for k in ("Name", "Money", "EndTime")} for c in rows("Coupons", u)])
def invite_info(p, u, host): return ok({"Url": host + "invite?code=" + u["InviteCode"], "Count": friends(u)})
def find_info(p, u, host): return ok(S["Find"])
def loan_info(p, u, host): return ok([{"Money": m} for m in S["LoanAmounts"]])
def term_info(p, u, host): return ok([{"Num": n} for n in S["LoanTerms"]])


def version(p, u, host):
    return ok(dict(S["Version"], Addr="download/app-%s.apk" % S["Version"]["VerSionNO"]))


def basic_info(p, u, host):
    return ok(dict(S["Basic"], WeChatQR=host + "static/qr.png", QQService=host + "static/service.html"))


def messages(p, u, host):
    return ok([{k: m[k] for k in ("ID", "Title", "Content", "Status", "AddTime")}
               for m in paged(newest(rows("Messages", u)), p)])


def message_status(p, u, host):
    if int(num(p, "id", -1)) == 0:
        picked = rows("Messages", u)
    else:
        picked = [m for m in [own("Messages", u, p, "id")] if m]
        if not picked:
            return fail("消息不存在")
    for m in picked:
        m["Status"] = 1
    return ok(None, "已读%d条" % len(picked))


def add_msg(p, u, host):
    text = p.get("msg", "").strip()
    if not text:
        return fail("留言内容不能为空")
    S["Notes"].append({"ID": next_id("Notes"), "UID": u["UID"], "Content": text, "AddTime": fmt(now())})
    return ok(None, "留言成功")


def contract(o, u):
    r, a = S["Rates"], amounts(o)
    items = [("合同编号", "HT%06d" % o["ID"]), ("借款人", u["TrueName"]), ("手机号", u["Mobile"]),
             ("借款金额", "%d元" % o["Money"]), ("借款期限", "%d天" % o["Days"]), ("申请时间", o["AddTime"]),
             ("放款时间", o.get("LendTime", "未放款")), ("到期时间", o.get("DueTime", "-")),
             ("日利率", "%g%%" % (r["InterestPerDay"] * 100)), ("到期应还", "%.2f元" % a["AdoptBackM"]),
             ("续期费用", "%.2f元" % a["Paymoney"]), ("逾期罚息", "每日%g%%" % (r["FinePerDay"] * 100)),
             ("订单状态", STATUS[o["Status"]])]
    pays = "".join("<li>%s %s %.2f元</li>" % (x["AddTime"], "还款" if x["ObjectType"] else "续期", x["Money"])
                   for x in S["Repays"] if x["LoanID"] == o["ID"])
    return ("<h3>借款合同</h3><table>" + "".join("<tr><td>%s</td><td>%s</td></tr>" % (k, html.escape(str(v)))
                                              for k, v in items) + "</table>" + (pays and "<p>还款记录</p><ul>%s</ul>" % pays))


def page(p, u, host):
    code = p.get("code", "")
    if code != "HT":
        return ok(S["Pages"][code]) if code in S["Pages"] else fail("页面不存在")
    if not u:
        return fail("请先登录")
    o = own("Orders", u, p, "loanID")
    return ok({"Title": "借款合同", "content": contract(o, u)}) if o else fail("订单不存在")


# Name -> (handler, needs a logged-in user)
API = {"version": (version, False), "loanInfo": (loan_info, False), "termInfo": (term_info, False),
       "login": (login, False), "memberInfo": (member_info, True), "upPwd": (up_pwd, True),
       "inviteInfo": (invite_info, True), "coupons": (coupons, True), "applyLoanStatus": (apply_status, True),
       "applyLoan": (apply_loan, True), "cancelLoan": (cancel_loan, True), "myLoanInfo": (my_loans, True),
       "repayInfo": (repay_info, True), "renewPay": (renew_pay, True), "certStatus": (cert_status, True),
       "findInfo": (find_info, False), "basicInfo": (basic_info, False), "messages": (messages, True),
       "messageStatus": (message_status, True), "addMsg": (add_msg, True), "page": (page, False)}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args): pass

    def host(self):
        return "http://%s/" % (self.headers.get("Host") or "%s:%d" % self.server.server_address[:2])

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        url = urlparse(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        form = parse_qs(url.query, keep_blank_values=True)
        form.update(parse_qs(body, keep_blank_values=True))
        p = {k: v[0] for k, v in form.items()}
        f, needs_user = API.get(url.path[5:] if url.path.startswith("/api/") else "", (None, False))
        with LOCK:
            u = next((x for x in S["Users"] if x["UID"] == TOKENS.get(p.get("token"))), None)
            reply = fail("未知接口") if not f else fail("请先登录") if needs_user and not u else f(p, u, self.host())
        self.send(200 if f else 404, json.dumps(reply, ensure_ascii=False).encode(), "application/json; charset=utf-8")

    def do_GET(self):
        url = urlparse(self.path)
        name = os.path.basename(url.path)
        if url.path.startswith("/static/") and os.path.isfile(os.path.join(HERE, "static", name)):
            with open(os.path.join(HERE, "static", name), "rb") as f:
                kind = {".png": "image/png", ".html": "text/html; charset=utf-8"}.get(os.path.splitext(name)[1])
                return self.send(200, f.read(), kind or "application/octet-stream")
        with LOCK:
            v = S["Version"]
            inviter = next((x for x in S["Users"] if x["InviteCode"] == parse_qs(url.query).get("code", [""])[0]), None)
        if url.path == "/download/app-%s.apk" % v["VerSionNO"]:
            buf = io.BytesIO()
            with zipfile.ZipFile(buf, "w") as z:
                z.writestr("version.json", json.dumps(v, ensure_ascii=False))
            return self.send(200, buf.getvalue(), "application/vnd.android.package-archive")
        if url.path == "/invite" and inviter:
            page_ = "<html><meta charset='utf-8'><body><h3>%s*邀请您注册</h3><p>邀请码：%s</p></body></html>" % (
                html.escape(inviter["TrueName"][:1]), html.escape(inviter["InviteCode"]))
            return self.send(200, page_.encode(), "text/html; charset=utf-8")
        self.send(404, b"not found", "text/plain")


if __name__ == "__main__":
    ap = argparse.ArgumentParser(description="Stand-in backend for the app (loopback only).")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    args = ap.parse_args()
    load(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("stub server on http://127.0.0.1:%d/ (data %s)" % (args.port, args.data), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
