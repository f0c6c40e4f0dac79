// Stand-in for the IM service's account store (the Fetion servers behind the proxy API and SIP-C):
// accounts, groups, buddy relations, friend applications, messages, notify queues, verification codes
// and portraits, loaded from accounts.txt and changed by the fronts (ImServer's HTTP front, SipcService).
package imserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class State {
    public static final String DOMAIN = "fetion.com.cn";
    /** Notice types, as the client's getnotify reader numbers them. */
    public static final int SMS = 1, APPLICATION = 2, APPLICATION_RESULT = 3, STOP = 4, MOBILE_REPLY = 5;
    /** Result codes (the client's ResultMessages): 409 bad parameter, 405 not a friend, 414 no such user, 531 bad date. */
    public static final int OK = 200, KEPT = 280, NEED_VERIFY = 402, WRONG_VERIFY = 403, NOT_FRIEND = 405,
            NO_ACCOUNT = 406, BAD_PARAM = 409, WRONG_PASSWORD = 411, BLOCKED = 412, NO_USER = 414, BAD_DATE = 531;

    public static final class Group {
        public final int id;
        public String name;
        Group(int id, String name) { this.id = id; this.name = name; }
    }

    /** One entry of an account's contact list. */
    public static final class Buddy {
        public final int uid;
        public int group;
        public int relation;        // 1 friend, 0 asked and not yet answered
        public boolean mobileShown;
        public boolean blocked;     // the owner blocked this buddy: messages to it get 412 until permitted
        public String localName = "";
        Buddy(int uid) { this.uid = uid; }
    }

    /** A queued notify entry; fields in the order the fronts write them. */
    public static final class Notice {
        public final int type;
        public final Map<String, Object> fields = new LinkedHashMap<String, Object>();
        Notice(int type) { this.type = type; }
        Notice put(String k, Object v) { fields.put(k, v); return this; }
    }

    public static final class Account {
        public final int uid;
        public String fetionNo = "", mobile = "", password = "", nickname = "", truename = "", impresa = "";
        public int personalVersion = 1, contactVersion = 1, configVersion = 1;
        public boolean hidden;
        public final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
        public final Map<Integer, Buddy> buddies = new LinkedHashMap<Integer, Buddy>();
        public final Map<Integer, String> applications = new LinkedHashMap<Integer, String>();
        final List<Notice> notices = new ArrayList<Notice>();
        byte[] portrait;
        long portraitCrc;
        String ssic, verifyPid, verifyCode;
        boolean loggedIn;
        long lastPoll;
        Account(int uid) { this.uid = uid; }
        public String uri() { return "sip:" + fetionNo + "@" + DOMAIN; }
    }

    private static final class Scheduled {
        final Account from, to;
        final Notice sms;
        final long due;
        Scheduled(Account from, Account to, Notice sms, long due) { this.from = from; this.to = to; this.sms = sms; this.due = due; }
    }

    /** Told (while State is locked) when an account logs in or out or gets a notice queued. */
    public interface Listener {
        void changed(Account a);
    }

    private final List<Listener> listeners = new java.util.concurrent.CopyOnWriteArrayList<Listener>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    private final List<Scheduled> scheduled = new ArrayList<Scheduled>();
    private final Map<String, int[]> batches = new HashMap<String, int[]>();
    private final SecureRandom random = new SecureRandom();
    /** An account that polled getnotify within this time counts as online. */
    public long onlineWindowMs = 90000;

    public static State load(String path) throws IOException {
        Reader r = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8);
        try { return new State(r); } finally { r.close(); }
    }

    public State(Reader data) throws IOException {
        BufferedReader in = new BufferedReader(data);
        Account a = null;
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] kv = line.split("\\s+", 2);
            String key = kv[0], v = kv.length > 1 ? kv[1] : "";
            if (key.equals("account")) {
                a = new Account(Integer.parseInt(v));
                accounts.put(a.uid, a);
            } else if (key.equals("fetion")) a.fetionNo = v;
            else if (key.equals("mobile")) a.mobile = v;
            else if (key.equals("password")) a.password = v;
            else if (key.equals("nickname")) a.nickname = v;
            else if (key.equals("truename")) a.truename = v;
            else if (key.equals("impresa")) a.impresa = v;
            else if (key.equals("verify")) demandVerification(a);
            else if (key.equals("group")) {
                String[] p = v.split("\\s+", 2);
                a.groups.put(Integer.parseInt(p[0]), new Group(Integer.parseInt(p[0]), p.length > 1 ? p[1] : ""));
            } else if (key.equals("buddy")) {
                String[] p = v.split("\\s+", 5);
                Buddy b = new Buddy(Integer.parseInt(p[0]));
                b.group = Integer.parseInt(p[1]);
                b.relation = Integer.parseInt(p[2]);
                b.mobileShown = p[3].equals("1");
                if (p.length > 4) b.localName = p[4];
                a.buddies.put(b.uid, b);
            } else if (key.equals("application")) {
                String[] p = v.split("\\s+", 2);
                a.applications.put(Integer.parseInt(p[0]), p.length > 1 ? p[1] : "");
            } else {
                throw new IOException("unknown line: " + line);
            }
        }
    }

    public void addListener(Listener l) { listeners.add(l); }

    private void changed(Account a) { for (Listener l : listeners) l.changed(a); }

    private void notice(Account a, Notice n) {
        a.notices.add(n);
        changed(a);
    }

    // ---- accounts and sign-in ----

    public synchronized Account account(int uid) { return accounts.get(uid); }

    /** By mobile, fetion number, sip uri (parameters after ';' ignored) or tel: uri. */
    public synchronized Account find(String id) {
        if (id == null) return null;
        id = id.trim();
        if (id.startsWith("tel:")) id = id.substring(4);
        if (id.startsWith("sip:")) id = id.substring(4, id.indexOf('@') > 0 ? id.indexOf('@') : id.length());
        for (Account a : accounts.values()) {
            if (id.equals(a.mobile) || id.equals(a.fetionNo)) return a;
        }
        return null;
    }

    /** The password as typed, or as the client's DES hex form (key "CHANGEME", what DesCipher.encrypt gives). */
    public boolean passwordMatches(Account a, String pwd) {
        if (pwd == null) return false;
        if (pwd.equals(a.password)) return true;
        try {
            Cipher c = Cipher.getInstance("DES");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("CHANGEME".getBytes("UTF-8"), "DES"));
            byte[] b = new byte[pwd.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(pwd.substring(2 * i, 2 * i + 2), 16);
            return new String(c.doFinal(b), "UTF-8").equals(a.password);
        } catch (Exception e) {
            return false;
        }
    }

    /** 200, or 406 unknown account, 411 wrong password. */
    public synchronized int authenticate(String user, String pwd) {
        Account a = find(user);
        if (a == null) return NO_ACCOUNT;
        return passwordMatches(a, pwd) ? OK : WRONG_PASSWORD;
    }

    public synchronized void demandVerification(Account a) {
        a.verifyPid = Integer.toString(100000 + random.nextInt(900000));
        a.verifyCode = Integer.toString(1000 + random.nextInt(9000));
    }

    /** 200 when nothing is demanded or pid/code answer it; 402 when unanswered; 403 (and a new code) when wrong. */
    public synchronized int checkVerification(Account a, String pid, String code) {
        if (a.verifyCode == null) return OK;
        if (pid == null || code == null) return NEED_VERIFY;
        if (pid.equals(a.verifyPid) && code.trim().equalsIgnoreCase(a.verifyCode)) {
            a.verifyPid = null;
            a.verifyCode = null;
            return OK;
        }
        demandVerification(a);
        return WRONG_VERIFY;
    }

    /** The demanded code (null if none): what the verification image shows. */
    public synchronized String verifyCode(Account a) { return a.verifyCode; }

    public synchronized String verifyPid(Account a) { return a.verifyPid; }

    /** Logs in: online until logout; returns the messages kept for the account (taken off its queue). */
    public synchronized List<Notice> login(Account a) {
        deliverDue();
        queueApplications(a);
        a.loggedIn = true;
        changed(a);
        return takeMessages(a);
    }

    /** On coming online: the pending friend applications are queued as the notices a live one gets, unless queued already. */
    private void queueApplications(Account a) {
        for (Map.Entry<Integer, String> e : a.applications.entrySet()) {
            boolean queued = false;
            for (Notice n : a.notices) queued |= n.type == APPLICATION && e.getKey().equals(n.fields.get("uid"));
            Account from = accounts.get(e.getKey());
            if (!queued && from != null) {
                a.notices.add(new Notice(APPLICATION).put("uid", from.uid).put("uri", from.uri()).put("desc", e.getValue()));
            }
        }
    }

    /** Takes the messages (type 1 notices) off the account's queue, leaving the other notices. */
    public synchronized List<Notice> takeMessages(Account a) {
        List<Notice> out = new ArrayList<Notice>();
        for (Iterator<Notice> it = a.notices.iterator(); it.hasNext(); ) {
            Notice n = it.next();
            if (n.type == SMS) { out.add(n); it.remove(); }
        }
        return out;
    }

    public synchronized void logout(Account a) {
        a.loggedIn = false;
        a.lastPoll = 0;
        changed(a);
    }

    /** A getnotify poll: marks the account online and drains its queue. */
    public synchronized List<Notice> poll(Account a) {
        deliverDue();
        if (!isOnline(a)) queueApplications(a); // the proxy API's client comes online by polling alone
        a.lastPoll = System.currentTimeMillis();
        List<Notice> out = new ArrayList<Notice>(a.notices);
        a.notices.clear();
        return out;
    }

    public synchronized boolean isOnline(Account a) {
        return a.loggedIn || System.currentTimeMillis() - a.lastPoll < onlineWindowMs;
    }

    /** Queues a "stop keep-alive" notice (e.g. the account signed in elsewhere). */
    public synchronized void kick(Account a) {
        notice(a, new Notice(STOP));
    }

    public synchronized void setHidden(Account a, boolean hidden) { a.hidden = hidden; }

    public synchronized int saveProfile(Account a, String nickname, String impresa) {
        if (nickname != null) a.nickname = nickname;
        if (impresa != null) a.impresa = impresa;
        a.personalVersion++;
        return OK;
    }

    // ---- groups and buddies ----

    public synchronized Group addGroup(Account a, String name) {
        int id = 1;
        for (int k : a.groups.keySet()) id = Math.max(id, k + 1);
        Group g = new Group(id, name);
        a.groups.put(id, g);
        a.contactVersion++;
        return g;
    }

    public synchronized int renameGroup(Account a, int id, String name) {
        Group g = a.groups.get(id);
        if (g == null) return BAD_PARAM;
        g.name = name;
        a.contactVersion++;
        return OK;
    }

    /** Its buddies become ungrouped (group 0). */
    public synchronized int deleteGroup(Account a, int id) {
        if (a.groups.remove(id) == null) return BAD_PARAM;
        for (Buddy b : a.buddies.values()) if (b.group == id) b.group = 0;
        a.contactVersion++;
        return OK;
    }

    public synchronized int moveBuddy(Account a, int uid, int group) {
        Buddy b = a.buddies.get(uid);
        if (b == null || (group != 0 && !a.groups.containsKey(group))) return BAD_PARAM;
        b.group = group;
        a.contactVersion++;
        return OK;
    }

    public synchronized int renameBuddy(Account a, int uid, String localName) {
        Buddy b = a.buddies.get(uid);
        if (b == null) return BAD_PARAM;
        b.localName = localName == null ? "" : localName;
        a.contactVersion++;
        return OK;
    }

    /** Removes the buddy from a's list; with removeRelation also a from the buddy's list. */
    public synchronized int deleteBuddy(Account a, int uid, boolean removeRelation) {
        if (a.buddies.remove(uid) == null) return BAD_PARAM;
        a.contactVersion++;
        Account other = accounts.get(uid);
        if (removeRelation && other != null && other.buddies.remove(a.uid) != null) other.contactVersion++;
        return OK;
    }

    /** Takes a off the list of the buddy uid (a keeps the buddy). */
    public synchronized int removeRelation(Account a, int uid) {
        Account other = accounts.get(uid);
        if (other == null || other.buddies.remove(a.uid) == null) return BAD_PARAM;
        other.contactVersion++;
        return OK;
    }

    /**
     * Friend applications to each number (mobile, fetion number or uri), one result each: 200 asked (the
     * target gets an application notice, a gets a buddy with relation 0) or already a friend, 414 no such
     * user, 409 oneself or an unknown group.
     */
    public synchronized int[] invite(Account a, String[] numbers, String[] localNames, int group, String desc) {
        int[] rc = new int[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            Account t = find(numbers[i]);
            Buddy b = t == null ? null : a.buddies.get(t.uid);
            if (t == null) rc[i] = NO_USER;
            else if (t == a || (group != 0 && !a.groups.containsKey(group))) rc[i] = BAD_PARAM;
            else if (b != null && b.relation == 1) rc[i] = OK;
            else {
                if (b == null) {
                    b = new Buddy(t.uid);
                    a.buddies.put(t.uid, b);
                }
                b.group = group;
                if (localNames != null && i < localNames.length && localNames[i] != null) b.localName = localNames[i];
                a.contactVersion++;
                t.applications.put(a.uid, desc == null ? "" : desc);
                notice(t, new Notice(APPLICATION).put("uid", a.uid).put("uri", a.uri()).put("desc", desc == null ? "" : desc));
                rc[i] = OK;
            }
        }
        return rc;
    }

    /** a answers the application of fromUid; both lists change and the asker gets a result notice. */
    public synchronized int answerApplication(Account a, int fromUid, boolean agree) {
        Account asker = accounts.get(fromUid);
        if (asker == null || a.applications.remove(fromUid) == null) return BAD_PARAM;
        Buddy ab = asker.buddies.get(a.uid);
        if (agree) {
            if (ab == null) asker.buddies.put(a.uid, ab = new Buddy(a.uid));
            ab.relation = 1;
            Buddy mine = a.buddies.get(fromUid);
            if (mine == null) a.buddies.put(fromUid, mine = new Buddy(fromUid));
            mine.relation = 1;
            a.contactVersion++;
        } else if (ab != null && ab.relation == 0) {
            asker.buddies.remove(a.uid);
        }
        asker.contactVersion++;
        notice(asker, new Notice(APPLICATION_RESULT).put("rs", agree ? 1 : 0).put("uri", a.uri()).put("name", a.nickname));
        return OK;
    }

    /** The public-number request: the buddy's mobile is shown to a from now on and comes back as a notice. */
    public synchronized int requestMobile(Account a, int uid) {
        Buddy b = a.buddies.get(uid);
        Account t = accounts.get(uid);
        if (b == null || t == null || b.relation != 1) return NOT_FRIEND;
        b.mobileShown = true;
        a.contactVersion++;
        notice(a, new Notice(MOBILE_REPLY).put("uid", uid).put("m", t.mobile));
        return OK;
    }

    /** Lifts a's block of the buddy uid. */
    public synchronized int permit(Account a, int uid) {
        Buddy b = a.buddies.get(uid);
        if (b == null) return BAD_PARAM;
        b.blocked = false;
        return OK;
    }

    // ---- messages ----

    /**
     * Sends text from a to each recipient (uri, tel: uri or number; a's own uri/mobile = to oneself). One
     * result each: 200 delivered to an online account, 280 kept for an offline one, 200 for a scheduled one
     * (kept until its date), 405 not a friend, 412 blocked, 414 no such user; 531 for all when the date is past.
     * A batch id seen before from the same account to the same recipients returns the earlier results and sends
     * nothing again, unless one was refused then (the SIP-C client sends one id to each recipient in turn).
     */
    public synchronized int[] send(Account a, String[] to, String text, String batchId, boolean sms, Date date) {
        String key = batchId == null || batchId.isEmpty() ? null : a.uid + "/" + batchId + "/" + String.join(",", to);
        if (key != null && batches.containsKey(key)) return batches.get(key);
        deliverDue();
        long now = System.currentTimeMillis();
        int[] rc = new int[to.length];
        for (int i = 0; i < to.length; i++) {
            if (date != null && date.getTime() < now - now % 60000) { rc[i] = BAD_DATE; continue; }
            Account t = find(to[i]);
            boolean self = t == a;
            Buddy b = t == null ? null : a.buddies.get(t.uid);
            if (t == null) rc[i] = NO_USER;
            else if (!self && (b == null || b.relation != 1)) rc[i] = NOT_FRIEND;
            else if (!self && b.blocked) rc[i] = BLOCKED;
            else {
                Notice n = new Notice(SMS).put("uri", self ? "tel:" + a.mobile : a.uri()).put("msg", text)
                        .put("time", date != null ? date.getTime() : now);
                if (sms) n.fields.put("m", 1);
                if (date != null) {
                    scheduled.add(new Scheduled(a, t, n, date.getTime()));
                    rc[i] = OK;
                } else {
                    rc[i] = isOnline(t) ? OK : KEPT;
                    notice(t, n);
                }
            }
        }
        boolean refused = false;
        for (int r : rc) refused |= r != OK && r != KEPT;
        if (key != null && !refused) batches.put(key, rc);
        return rc;
    }

    /** Scheduled messages not yet due, as "from uid>to uid@due ms" lines (for checks). */
    public synchronized List<String> scheduledMessages() {
        List<String> out = new ArrayList<String>();
        for (Scheduled s : scheduled) out.add(s.from.uid + ">" + s.to.uid + "@" + s.due);
        return out;
    }

    /** Moves due scheduled messages into their recipients' queues. */
    public synchronized void deliverDue() {
        long now = System.currentTimeMillis();
        for (Iterator<Scheduled> it = scheduled.iterator(); it.hasNext(); ) {
            Scheduled s = it.next();
            if (s.due <= now) { it.remove(); notice(s.to, s.sms); }
        }
    }

    /** The queue without draining it. */
    public synchronized List<Notice> pending(Account a) { return new ArrayList<Notice>(a.notices); }

    // ---- portrait session and portraits ----

    /** The account's portrait session cookie (made once, kept). */
    public synchronized String ssic(Account a) {
        if (a.ssic == null) a.ssic = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + a.uid;
        return a.ssic;
    }

    public synchronized Account bySsic(String ssic) {
        for (Account a : accounts.values()) if (ssic != null && ssic.equals(a.ssic)) return a;
        return null;
    }

    public synchronized void setPortrait(Account a, byte[] image) {
        CRC32 crc = new CRC32();
        crc.update(image);
        a.portrait = image;
        a.portraitCrc = crc.getValue();
        a.personalVersion++;
    }

    public synchronized byte[] portrait(Account a) { return a.portrait; }

    public synchronized long portraitCrc(Account a) { return a.portraitCrc; }
}
