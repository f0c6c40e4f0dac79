// Stand-in for the IM service's SIP-C side (sign-in, register, presence, messages, services) behind
// SipcFront, over the same State as ImServer's HTTP front. The requests are net.fetion.core.SipcClient's
// (see its class comment): a URL-encoded form as body, JSON answers, the HTTP front's result codes.
// The sign-in stage is the SIP-C request SI (account and password checked against State, a demanded
// verification answered by pid/code): it hands back uri, uid and the portrait cookie ssic.
// A demanded verification's image is ImServer's captcha?user= (the app's CaptchaDialog reads it from portrait_url
// on the direct API, from api_host on the proxy API); its pid and code come back in SI's pid/code or a request's P/V headers.
package imserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class SipcService implements SipcFront.Handler, State.Listener {
    private final State state;
    /** Registered sessions by uid. */
    private final Map<Integer, SipcFront.Session> online = new HashMap<Integer, SipcFront.Session>();
    /** Presence last told to watchers, by uid. */
    private final Map<Integer, Integer> told = new HashMap<Integer, Integer>();
    private final ExecutorService pusher = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SipcService-push");
            t.setDaemon(true);
            return t;
        }
    });
    private int callId;

    SipcService(State state) {
        this.state = state;
        state.addListener(this);
    }

    public void onRequest(SipcFront.Session s, SipcFront.Msg m) throws IOException {
        Map<String, String> f = form(m.body);
        String method = m.method();
        State.Account a = (State.Account) s.state.get("account");
        if (method.equals("SI")) {
            signIn(s, m, f);
        } else if (method.equals("R") && "0".equals(f.get("expires"))) {
            if (a != null) {
                drop(a, s);
                state.logout(a);
            }
            s.reply(m, 200, "OK", "");
        } else if (method.equals("R")) {
            register(s, m, f);
        } else if (a == null) {
            s.reply(m, 401, "Unauthorized", "");
        } else {
            int rc = state.checkVerification(a, m.header("P"), m.header("V"));
            if (rc != State.OK) s.reply(m, rc, "Verify", ImServer.json(map("pid", state.verifyPid(a))));
            else if (method.equals("M")) message(s, m, a, f);
            else if (method.equals("S")) service(s, m, a, f);
            else s.reply(m, 501, "Not Implemented", "");
        }
    }

    public void onClose(SipcFront.Session s) {
        State.Account a = (State.Account) s.state.get("account");
        if (a != null && drop(a, s)) state.logout(a);
    }

    /** Closes the account's session (the stand-in dropping the connection); false if it had none. */
    boolean disconnect(int uid) throws IOException {
        SipcFront.Session s;
        synchronized (this) { s = online.get(uid); }
        if (s == null) return false;
        s.close();
        return true;
    }

    private synchronized boolean drop(State.Account a, SipcFront.Session s) {
        if (online.get(a.uid) != s) return false;
        online.remove(a.uid);
        return true;
    }

    private void signIn(SipcFront.Session s, SipcFront.Msg m, Map<String, String> f) throws IOException {
        State.Account a = state.find(f.get("account"));
        if (a == null) { s.reply(m, State.NO_ACCOUNT, "Not Found", ""); return; }
        if (!state.passwordMatches(a, f.get("password"))) { s.reply(m, State.WRONG_PASSWORD, "Unauthorized", ""); return; }
        int rc = state.checkVerification(a, f.get("pid"), f.get("code"));
        if (rc != State.OK) { s.reply(m, rc, "Verify", ImServer.json(map("pid", state.verifyPid(a)))); return; }
        s.state.put("signed", a);
        s.reply(m, 200, "OK", ImServer.json(map("uri", a.uri(), "uid", a.uid, "ssic", state.ssic(a))));
    }

    private void register(SipcFront.Session s, SipcFront.Msg m, Map<String, String> f) throws IOException {
        State.Account a = (State.Account) s.state.get("signed");
        if (a == null || !state.ssic(a).equals(f.get("ssic"))) { s.reply(m, 401, "Unauthorized", ""); return; }
        Map<String, Object> o;
        synchronized (state) {
            o = map("uid", a.uid, "uri", a.uri(), "nickname", a.nickname, "name", a.truename, "impresa", a.impresa,
                    "mobile", a.mobile, "crc", state.portraitCrc(a), "cv", a.contactVersion, "pv", a.personalVersion,
                    "sv", a.configVersion);
            if (!String.valueOf(a.contactVersion).equals(f.get("cv"))) {
                List<Object> groups = new ArrayList<Object>();
                for (State.Group g : a.groups.values()) groups.add(map("id", g.id, "name", g.name));
                List<Object> contacts = new ArrayList<Object>();
                for (State.Buddy b : a.buddies.values()) contacts.add(contact(state.account(b.uid), b));
                o.put("groups", groups);
                o.put("contacts", contacts);
            }
        }
        s.reply(m, 200, "OK", ImServer.json(o));
        SipcFront.Session old;
        synchronized (this) {
            s.state.put("account", a);
            s.state.put("mode", Integer.parseInt(f.get("mode") == null ? "400" : f.get("mode")));
            s.state.put("full", "1".equals(f.get("full")));
            old = online.put(a.uid, s);
        }
        if (old != null && old != s) old.close();
        if ("1".equals(f.get("full"))) {
            for (State.Buddy b : buddies(a)) {
                int p = presence(b.uid);
                if (p > 0) s.send(notify(a, "presence", map("uid", b.uid, "uri", state.account(b.uid).uri(), "status", p)));
            }
        }
        deliver(s, a, state.login(a));
    }

    /** A contact list entry; b = the viewer's entry for t (null: none). Relation: 0 buddy, 1 asked. */
    private Map<String, Object> contact(State.Account t, State.Buddy b) {
        return map("uid", t.uid, "uri", t.uri(), "nickname", t.nickname, "localName", b == null ? "" : b.localName,
                "group", String.valueOf(b == null ? 0 : b.group), "mobile", b != null && b.mobileShown ? t.mobile : "",
                "impresa", t.impresa, "relation", b != null && b.relation == 1 ? 0 : 1, "crc", state.portraitCrc(t));
    }

    private List<State.Buddy> buddies(State.Account a) {
        synchronized (state) { return new ArrayList<State.Buddy>(a.buddies.values()); }
    }

    /** 400/0 as the account registered on SIP-C, else 400 when online on the HTTP front. */
    private int presence(int uid) {
        SipcFront.Session s;
        synchronized (this) { s = online.get(uid); }
        if (s != null) return (Integer) s.state.get("mode");
        State.Account a = state.account(uid);
        return a != null && state.isOnline(a) ? 400 : 0;
    }

    public void changed(final State.Account a) {
        pusher.execute(new Runnable() {
            public void run() {
                try {
                    push(a);
                } catch (IOException e) {
                    // that session is gone; its reader ends it
                }
            }
        });
    }

    /** Tells a's watchers a new presence and hands a's queued notices to a's session. */
    private void push(State.Account a) throws IOException {
        int p = presence(a.uid);
        Integer before;
        List<SipcFront.Session> watchers = new ArrayList<SipcFront.Session>();
        synchronized (this) {
            before = told.put(a.uid, p);
            for (SipcFront.Session s : online.values()) {
                State.Account w = (State.Account) s.state.get("account");
                State.Buddy b;
                synchronized (state) { b = w.buddies.get(a.uid); }
                if (w != a && b != null && b.relation == 1 && Boolean.TRUE.equals(s.state.get("full"))) watchers.add(s);
            }
        }
        if (before == null || before != p) {
            for (SipcFront.Session s : watchers) {
                try {
                    s.send(notify((State.Account) s.state.get("account"), "presence", map("uid", a.uid, "uri", a.uri(), "status", p)));
                } catch (IOException e) {
                    // closed: its reader ends it
                }
            }
        }
        SipcFront.Session own;
        synchronized (this) { own = online.get(a.uid); }
        if (own != null) deliver(own, a, state.poll(a));
    }

    /** Hands notices to a's session: messages as M, the rest as BN. */
    private void deliver(SipcFront.Session own, State.Account a, List<State.Notice> notices) throws IOException {
        for (State.Notice n : notices) {
            Map<String, Object> v = n.fields;
            if (n.type == State.SMS) {
                int id = nextCallId();
                SipcFront.Msg msg = new SipcFront.Msg("M " + a.uri() + " SIP-C/4.0");
                msg.headers.put("F", (String) v.get("uri"));
                msg.headers.put("I", "s" + id);
                msg.headers.put("Q", "1 M");
                msg.headers.put("K", "s" + id);
                msg.headers.put("D", String.valueOf(v.get("time")));
                msg.body = (String) v.get("msg");
                own.send(msg);
            } else if (n.type == State.APPLICATION) {
                own.send(notify(a, "application", v));
            } else if (n.type == State.APPLICATION_RESULT) {
                State.Account t = state.find((String) v.get("uri"));
                Map<String, Object> o = new HashMap<String, Object>(v);
                o.put("uid", t == null ? 0 : t.uid);
                own.send(notify(a, "application-result", o));
            } else if (n.type == State.STOP) {
                own.send(notify(a, "deregistered", map()));
                own.close();
            }
            // MOBILE_REPLY goes unsent: the SIP-C client has no notice for it; requestMobile raised the
            // contact version, so the shown mobile comes with the contact list at the next register
        }
    }

    private synchronized int nextCallId() { return ++callId; }

    private SipcFront.Msg notify(State.Account to, String event, Map<String, Object> body) {
        SipcFront.Msg msg = new SipcFront.Msg("BN " + to.uri() + " SIP-C/4.0");
        msg.headers.put("I", "s" + nextCallId());
        msg.headers.put("Q", "1 BN");
        msg.headers.put("N", event);
        msg.body = ImServer.json(body);
        return msg;
    }

    // ---- messages and services ----

    private void message(SipcFront.Session s, SipcFront.Msg m, State.Account a, Map<String, String> f) throws IOException {
        java.util.Date date = null;
        if (f.get("date") != null) {
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(f.get("date"));
            } catch (java.text.ParseException e) {
                s.reply(m, State.BAD_PARAM, "Bad Date", "");
                return;
            }
        }
        String to = f.get("to") == null ? "" : f.get("to");
        int[] rc = state.send(a, to.split(","), f.get("text") == null ? "" : f.get("text"), f.get("id"), "1".equals(f.get("sms")), date);
        // the first refusal, else 280 if one was kept for an offline recipient, else 200
        int code = State.OK;
        for (int r : rc) {
            if (r != State.OK && r != State.KEPT) {
                code = r;
                break;
            }
            if (r == State.KEPT) code = State.KEPT;
        }
        s.reply(m, code, "Sent", "");
    }

    private void service(SipcFront.Session s, SipcFront.Msg m, State.Account a, Map<String, String> f) throws IOException {
        String n = m.header("N") == null ? "" : m.header("N");
        int rc = State.OK;
        Object body = null;
        if (n.equals("AddGroup")) {
            State.Group g = state.addGroup(a, f.get("name") == null ? "" : f.get("name"));
            body = map("id", g.id, "name", g.name);
        } else if (n.equals("RenameGroup")) {
            rc = state.renameGroup(a, num(f, "id"), f.get("name") == null ? "" : f.get("name"));
        } else if (n.equals("DeleteGroup")) {
            rc = state.deleteGroup(a, num(f, "id"));
        } else if (n.equals("AddBuddy")) {
            String numbers = f.get("numbers") == null ? "" : f.get("numbers");
            String[] list = numbers.isEmpty() ? new String[0] : numbers.split(",", -1);
            int[] sc = state.invite(a, list, f.get("names") == null ? null : f.get("names").split(",", -1), num(f, "group"), f.get("desc"));
            List<Object> results = new ArrayList<Object>();
            for (int i = 0; i < list.length; i++) results.add(map("uri", list[i], "sc", sc[i]));
            body = map("results", results);
        } else if (n.equals("DeleteBuddy")) {
            rc = state.deleteBuddy(a, num(f, "uid"), false);
        } else if (n.equals("RemoveRelation")) {
            rc = state.removeRelation(a, num(f, "uid"));
        } else if (n.equals("MoveBuddy")) {
            rc = state.moveBuddy(a, num(f, "uid"), num(f, "group"));
        } else if (n.equals("RenameBuddy")) {
            rc = state.renameBuddy(a, num(f, "uid"), f.get("name"));
        } else if (n.equals("RequestMobile")) {
            rc = state.requestMobile(a, num(f, "uid"));
        } else if (n.equals("HandleApplication")) {
            rc = state.answerApplication(a, num(f, "uid"), "1".equals(f.get("agree")));
        } else if (n.equals("PermitBuddy")) {
            rc = state.permit(a, num(f, "uid"));
        } else if (n.equals("GetContactInfo")) {
            State.Account t = state.find(f.get("uri"));
            if (t == null) rc = State.NO_USER;
            else synchronized (state) { body = contact(t, a.buddies.get(t.uid)); }
        } else if (n.equals("SetProfile")) {
            rc = state.saveProfile(a, f.get("nickname"), f.get("impresa"));
        } else if (n.equals("SetUserSwitch")) {
            state.setHidden(a, "1".equals(f.get("on")));
        } else {
            rc = 501;
        }
        s.reply(m, rc, rc == State.OK ? "OK" : "Failed", body == null ? "" : ImServer.json(body));
    }

    private static int num(Map<String, String> f, String key) {
        return f.get(key) == null || f.get(key).isEmpty() ? 0 : Integer.parseInt(f.get(key));
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        for (String p : body.split("&")) {
            if (p.isEmpty()) continue;
            String[] kv = p.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return q;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new java.util.LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
