/*
 * Tests SessionController, the client that talks SIP-C directly, against a new ImServer in each
 * test; the server's proxy-API HTTP side acts as the other accounts. setUp points
 * server.sipc-proxy and portrait_url at that server, turns message_store off, clears friends and
 * both accounts' stored messages, and installs the controller in ClientHolder. App code such as
 * FriendListActivity, ScheduleTask and CaptchaDialog then goes through the same session. Where
 * presence must be seen by a SIP-C peer, a separate SipcClient plays Bob. Events arrive
 * asynchronously and reach the app through the main looper, so most checks poll with waitFor.
 */
package com.hy.minifetion.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hy.minifetion.CaptchaCallback;
import com.hy.minifetion.CaptchaDialog;
import com.hy.minifetion.MiniApp;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.StandIn;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.Cord;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.sms.SmsMessage;
import com.hy.minifetion.ui.BuddyListAdapter;
import com.hy.minifetion.ui.FriendListActivity;

import imserver.ImServer;
import imserver.State;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import net.fetion.core.LoginResult;
import net.fetion.core.SipcClient;
import net.fetion.core.model.Contact;
import net.fetion.core.model.Message;
import net.im.client.event.notify.BuddyMessageEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The direct-API client (SessionController over SIP-C) as the app calls it, against imserver; others on the proxy API. */
@RunWith(RobolectricTestRunner.class)
public class SipcSessionTest {
    /**
     * SIP URIs of accounts 10001 and 10002 in the default data.
     */
    static final String ALICE = "sip:900001@fetion.com.cn", BOB = "sip:900002@fetion.com.cn";
    ImServer server;
    State st;
    SessionController session;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port. Unlike StandIn, this server belongs to one test and is stopped
        // in tearDown; loading DEFAULT_DATA gives every test the same accounts.
        server = ImServer.start(0, State.load(ImServer.DEFAULT_DATA));
        st = server.getState();
        Preferences.put("server.sipc-proxy", "127.0.0.1:" + server.startSipc(0));
        Preferences.put("portrait_url", "http://127.0.0.1:" + server.getPort() + "/HDS_S00");
        Preferences.put("message_store", false);
        FriendDatabase.getInstance().clearAll();
        // Messages stored under both mobiles are deleted, since the message store outlives a test.
        for (String n : new String[] {"13800000001", "13800000002"}) MiniApp.getMessageStore().deleteByAddress(n);
        ClientHolder.instance = session = new SessionController();
        // The session's own protocol client is exposed too, so code using ClientHolder.client
        // shares that one connection.
        ClientHolder.client = session.protocolClient;
    }

    @After
    public void tearDown() {
        session.disconnect();
        server.stop();
        // the stores outlive the test
        FriendDatabase.getInstance().clearAll();
    }

    /** The login screen's full login (relogin) with this account. */
    int login(String account, String password, Captcha code) {
        Preferences.put("account", account);
        Preferences.put("password", password);
        // The Captcha is null when no code is being answered. The result is the status code of the
        // login.
        return session.relogin(code);
    }

    /** A proxy-API call of another account: the answer's JSON ({} if none), or the HTTP code as {"rc":n}. */
    JSONObject proxy(String cmd, String user, String pwd, String params) throws Exception {
        // Builds /fetion/<cmd>?user=..&pwd=.. followed by params, which must therefore begin with
        // &.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/fetion/" + cmd
                + "?user=" + user + "&pwd=" + pwd + params).openConnection();
        // A non-200 answer becomes {"rc": code} rather than an exception.
        if (c.getResponseCode() != 200) return new JSONObject().put("rc", c.getResponseCode());
        // The \A delimiter reads the whole body as one token. An empty body gives {}.
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JSONObject(in.hasNext() ? in.next() : "{}");
    }

    static int send(Buddy to, String text, Captcha code) {
        SmsMessage m = new SmsMessage(to.getNumber(), text, System.currentTimeMillis());
        m.setContact(to);
        // The call itself must return 200. The message's own status is returned, so callers see
        // 200, 280 or 408 for the single recipient.
        assertEquals(200, ClientHolder.instance.sendScheduledSms(new ArrayList<SmsMessage>(Arrays.asList(m)), text, false, null, code));
        return m.status;
    }

    /** The own status as the app broadcasts it (STATUS_CHANGED: 1 online, 0 logging in, 2 offline). */
    static List<Integer> statuses() {
        // A new receiver is registered on each call. The list fills only as the main looper
        // delivers broadcasts, which the idle in waitFor drives.
        final List<Integer> status = new ArrayList<Integer>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { status.add(i.getIntExtra("status", -1)); }
        }, new IntentFilter("minifetion.STATUS_CHANGED"));
        return status;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        StandIn.waitFor(done);
    }

    @Test
    public void loginGivesTheProxyApisFriendsAndRefusesWrongOnes() throws Exception {
        // A wrong password gives 411 and an unknown mobile 406. After success, getState is 1,
        // matching the online value broadcast in STATUS_CHANGED.
        assertEquals(411, login("13800000001", "wrong", null));
        assertEquals(406, login("13899999999", "x", null));
        assertEquals(200, login("13800000001", "alice123", null));
        assertEquals(1, session.getState());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Alice (在线)", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString()); // the first login too

        // The proxy API's friends and groups are compared with what the SIP-C login wrote to
        // FriendDatabase. Both sides become uri|group|local-name and id:name strings in sorted
        // sets, so their order does not matter.
        JSONObject f = proxy("getfriends", "13800000001", "alice123", "");
        TreeSet<String> viaProxy = new TreeSet<String>(), viaSipc = new TreeSet<String>();
        JSONArray b = f.getJSONArray("buddys");
        for (int i = 0; i < b.length(); i++)
            viaProxy.add(b.getJSONObject(i).getString("u") + "|" + b.getJSONObject(i).getString("c") + "|" + b.getJSONObject(i).getString("ln"));
        for (int i = 0; i < f.getJSONArray("cords").length(); i++)
            viaProxy.add(f.getJSONArray("cords").getJSONObject(i).getInt("id") + ":" + f.getJSONArray("cords").getJSONObject(i).getString("name"));
        for (Object o : FriendDatabase.getInstance().getAllFriends())
            viaSipc.add(((Buddy) o).uri + "|" + ((Buddy) o).groupId + "|" + ((Buddy) o).localName);
        for (Object o : FriendDatabase.getInstance().getAllCords()) viaSipc.add(((Cord) o).id + ":" + ((Cord) o).name);
        assertEquals(viaProxy, viaSipc);
        assertEquals(ALICE, Preferences.getUri());
        assertEquals(10001, Preferences.getUid());

        // logging in again sends the list again only when the contact version changed
        session.disconnect();
        FriendDatabase.getInstance().clearAll();
        assertEquals(200, session.ensureLoggedIn(null));
        // Reconnecting with the contact version unchanged leaves the cleared cords empty. Renaming
        // cord 2 through the proxy API changes the version, so the next ensureLoggedIn refills
        // them and the second cord reads Office.
        assertTrue(FriendDatabase.getInstance().getAllCords().isEmpty());
        proxy("cordname", "13800000001", "alice123", "&cord=2&name=Office");
        session.disconnect();
        assertEquals(200, session.ensureLoggedIn(null));
        assertEquals("Office", ((Cord) FriendDatabase.getInstance().getAllCords().get(1)).name);
    }

    /** CaptchaDialog (code 402/403) as the login screen shows it; OK hands Captcha(pid, typed code) back. */
    static Captcha typeCaptcha(int code, String typed) throws Exception {
        // A one-element array lets the anonymous callback hand back the Captcha.
        final Captcha[] part = new Captcha[1];
        CaptchaDialog.showCaptchaDialog(Robolectric.buildActivity(Activity.class).setup().get(), code, new CaptchaCallback() {
            public void onCaptchaResult(Captcha p) { part[0] = p; }
        });
        // getLatestDialog returns the CaptchaDialog just shown.
        typeCaptcha(ShadowAlertDialog.getLatestDialog(), typed);
        return part[0];
    }

    /** Waits for the stand-in's verification image in the shown CaptchaDialog, types the code and taps OK. */
    static void typeCaptcha(android.app.Dialog shown, String typed) throws Exception {
        final AlertDialog dialog = (AlertDialog) shown;
        final LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
        // Child 0 is the image, which is set only once the verification image has loaded; child 1
        // is the code field. The idle after OK delivers the callback.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return ((ImageView) layout.getChildAt(0)).getDrawable() != null; }
        });
        ((EditText) layout.getChildAt(1)).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void verificationDemandShowsTheCaptchaAndTheTypedCodeLogsIn() throws Exception {
        State.Account dave = st.find("13800000004");
        // Dave first gets 402. The Captcha typed with a wrong code carries the server's pid and
        // gets 403, and the code from verifyCode signs him in.
        assertEquals(402, login("13800000004", "dave123", null));
        Captcha wrong = typeCaptcha(402, "0");
        assertEquals(st.verifyPid(dave), wrong.pid);
        assertEquals(403, login("13800000004", "dave123", wrong));
        assertEquals(200, login("13800000004", "dave123", typeCaptcha(403, st.verifyCode(dave))));
        assertTrue(st.isOnline(dave));
    }

    @Test
    public void bobSeesAliceAsHiddenLoginSays() throws Exception {
        // Bob is a SIP-C peer of his own, logged in with a full login, so he receives Alice's
        // presence.
        final SipcClient bob = new SipcClient("13800000002", "bob123", (byte) 0);
        bob.setFullLogin(true);
        assertEquals(LoginResult.LOGIN_SUCCESS, bob.login(400, 22000));
        // hidden_login false makes Bob see Alice at 400, then true makes him see 0. Each relogin
        // as Alice applies the current setting.
        for (final int seen : new int[] {400, 0}) {
            Preferences.put("hidden_login", seen == 0);
            assertEquals(200, login("13800000001", "alice123", null));
            waitFor(new Callable<Boolean>() {
                public Boolean call() { return bob.getContactStore().findContact(ALICE).getPresence().getStatus() == seen; }
            });
        }
        bob.logout();
    }

    @Test
    public void friendTurnsOnlineDroppedConnectionReconnectsIdleLimitLogsOut() throws Exception {
        // With buddy status shown, Bob's proxy login turns his entry in the list adapter to 400.
        Preferences.put("show_buddy_status", true);
        assertEquals(200, login("13800000001", "alice123", null));
        final FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        final BuddyListAdapter adapter = (BuddyListAdapter) ((ExpandableListView) activity.findViewById(R.id.list)).getExpandableListAdapter();
        proxy("login", "13800000002", "bob123", "");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Object o : adapter.getBuddies()) if (((Buddy) o).id == 10002) return ((Buddy) o).status == 400;
                return false;
            }
        });

        final List<Integer> status = statuses();
        // dropSipc cuts Alice's connection on the server side. The session broadcasts offline (2),
        // comes back online (1) and the server counts her online again.
        assertTrue(server.dropSipc(10001));
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return status.contains(2) && status.get(status.size() - 1) == 1 && session.getState() == 1; }
        });
        assertTrue(st.isOnline(st.find("13800000001")));

        // the keep-online alarm after the idle limit (online_time minutes) logs out and stops itself
        session.lastActiveTime = System.currentTimeMillis() - (Preferences.getOnlineTime() * 60 + 1) * 1000L;
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitFor(new Callable<Boolean>() {
            // the logout goes out without waiting for the stand-in's answer
            public Boolean call() { return session.getState() == 2 && alarms.peekNextScheduledAlarm() == null && !st.isOnline(st.find("13800000001")); }
        });
    }

    @Test
    public void messagesBothWaysOnlineOfflineSelfScheduledRetriedAndVerified() throws Exception {
        Preferences.put("fetion.sip.check-alive-interval", "1");
        assertEquals(200, login("13800000001", "alice123", null));
        final List<Integer> status = statuses();
        final Buddy bob = FriendDatabase.getInstance().findFriendByUri(BOB);
        proxy("login", "13800000002", "bob123", "");
        // Bob, online on the proxy API, receives Alice's URI and text through getnotify. After his
        // logout the same send gives 280.
        assertEquals(200, send(bob, "hi bob", null));
        JSONArray got = proxy("getnotify", "13800000002", "bob123", "").getJSONArray("data");
        assertEquals(ALICE + " hi bob", got.getJSONObject(0).getString("uri") + " " + got.getJSONObject(0).getString("msg"));
        proxy("logout", "13800000002", "bob123", "");
        assertEquals(280, send(bob, "later bob", null));
        // 412: the buddy is blocked; permitContact lets the retry through
        st.find("13800000001").buddies.get(10002).blocked = true;
        assertEquals(280, send(bob, "unblocked", null));
        // The retry also lifts the block on the server.
        assertFalse(st.find("13800000001").buddies.get(10002).blocked);
        // to oneself: it comes back as a message from the own mobile
        assertEquals(200, send(Buddy.getSelf(), "note to self", null));

        // incoming: stored and handed to FetionService (SMS_RECEIVED); a repeated message id is ignored
        proxy("send", "13800000002", "bob123", "&to=" + ALICE + "&msg=yo&i=b1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return MiniApp.getMessageStore().getMessages(bob.getNumber(), 0, 10).size() == 1; }
        });
        assertEquals("note to self", ((SmsMessage) MiniApp.getMessageStore().getMessages(Preferences.getMobile(), 0, 10).get(0)).getBody());
        FetionEventHandler handler = new FetionEventHandler(session);
        Message again = new Message("twice");
        again.id = "k1";
        Contact from = session.protocolClient.getContactStore().findContact(BOB);
        handler.onNotifyEvent(new BuddyMessageEvent(from, null, again));
        handler.onNotifyEvent(new BuddyMessageEvent(from, null, again));
        assertEquals(2, MiniApp.getMessageStore().getMessages(bob.getNumber(), 0, 10).size());
        boolean handed = false;
        // Every broadcast so far is scanned for the SMS_RECEIVED carrying "yo".
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            handed |= "minifetion.SMS_RECEIVED".equals(i.getAction()) && "yo".equals(((SmsMessage) i.getSerializableExtra("sms")).getBody());
        assertTrue(handed);

        // scheduled, as a chat's ScheduleTask sends it
        Date due = new Date(System.currentTimeMillis() / 60000 * 60000 + 3600000);
        new ScheduleTask(Robolectric.buildActivity(Activity.class).setup().get(), new String[] {"13800000002"}, "at nine", false, due).run();
        assertEquals(Arrays.asList("10001>10002@" + due.getTime()), st.scheduledMessages());

        // a verification demanded on a send shows the captcha (SmsSender); the typed code sends it
        State.Account alice = st.find("13800000001");
        // The server asks for verification on Alice's next send. The idle shows the CaptchaDialog,
        // and the typed code sends the message; its stored copy ends with status -1.
        st.demandVerification(alice);
        new ScheduleTask(Robolectric.buildActivity(Activity.class).setup().get(), new String[] {"13800000002"}, "checked", false, null).run();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        typeCaptcha(ShadowAlertDialog.getLatestDialog(), st.verifyCode(alice));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Object o : MiniApp.getMessageStore().getMessages(bob.getNumber(), 0, 10))
                    if (((SmsMessage) o).getBody().equals("checked")) return ((SmsMessage) o).status == -1;
                return false;
            }
        });

        // 408: no answer (the stand-in's state is busy); tried again with wait, then the connection is reported broken
        final CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        new Thread() {
            public void run() {
                synchronized (st) { held.countDown(); try { release.await(); } catch (InterruptedException e) { } }
            }
        }.start();
        held.await();
        assertEquals(408, send(bob, "slow", null));
        release.countDown();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return status.contains(2) && session.getState() == 1; }
        });

        // bob removed alice: the refusal is told as on the proxy API
        proxy("delete", "13800000002", "bob123", "&id=10001&blk=1");
        new ScheduleTask(Robolectric.buildActivity(Activity.class).setup().get(), new String[] {"13800000002"}, "gone", false, null).run();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("发送失败，对方不是好友", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void servicesReachTheStandInAndTheOtherAccount() throws Exception {
        assertEquals(200, login("13800000001", "alice123", null));
        State.Account alice = st.find("13800000001"), bobA = st.find("13800000002"), dave = st.find("13800000004");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // The group edits are checked straight in Alice's server state. Removing the group moves
        // Bob back to group 0.
        assertEquals(200, session.addGroup("Club", null));
        int club = 0;
        for (State.Group g : alice.groups.values()) if (g.name.equals("Club")) club = g.id;
        assertTrue(club > 0);
        assertEquals(200, session.renameGroup(club, "Club2", null));
        assertEquals("Club2", alice.groups.get(club).name);
        assertEquals(200, session.moveBuddyToGroup(10002, club, null));
        assertEquals(200, session.renameBuddy(10002, "B.", null));
        assertEquals(club + " B.", alice.buddies.get(10002).group + " " + alice.buddies.get(10002).localName);
        assertEquals(200, session.removeGroup(club, null));
        assertEquals(0, alice.buddies.get(10002).group);
        assertFalse(alice.groups.containsKey(club));

        // update a friend: bob's new nickname (saved on the proxy API) reaches alice's list
        proxy("userinfo", "13800000002", "bob123", "&name=Robert&impresa=x");
        Buddy bob = FriendDatabase.getInstance().findFriendByUri(BOB);
        // refreshBuddy fetches Bob's new nickname into the friend store.
        assertEquals(200, session.refreshBuddy(bob));
        assertEquals("Robert", FriendDatabase.getInstance().findFriendByUri(BOB).nickname);
        // save the profile: bob sees it
        assertEquals(200, session.saveProfile("Ally", "new words", null));
        // Bob's getfriend for Alice shows her new nickname in nn.
        assertEquals("Ally", proxy("getfriend", "13800000002", "bob123", "&uri=" + ALICE).getString("nn"));
        assertEquals(200, session.fetchPublicNumber(FriendDatabase.getInstance().findFriendById(10003)));
        assertTrue(alice.buddies.get(10003).mobileShown);
        // setPresence(true) marks Alice hidden on the server.
        assertEquals(200, session.setPresence(true));
        assertTrue(alice.hidden);

        // delete bob on both sides, invite him again: he accepts, alice is told (notification 4) and lists him
        assertEquals(200, session.deleteBuddy(bob, true, null));
        assertNull(alice.buddies.get(10002));
        assertNull(bobA.buddies.get(10001));
        // addBuddies returns an overall status and one code for each number: 200 for Bob, 414 for
        // the unknown mobile. The message "hello" becomes Bob's pending application. The local
        // name Bo is in the friend store once Bob agrees through the proxy API.
        AddBuddyResult asked = session.addBuddies(new String[] {"13800000002", "13899999999"}, new String[] {"Bo", ""}, "hello", 0, null);
        assertEquals(200, asked.addStatus);
        assertEquals(200, asked.results.get("13800000002"));
        assertEquals(414, asked.results.get("13899999999"));
        assertEquals("hello", bobA.applications.get(10001));
        proxy("applyadd", "13800000002", "bob123", "&id=10001&agree=1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return "Bo".equals(FriendDatabase.getInstance().findFriendByUri(BOB).localName); }
        });
        assertNotNull(shadowOf(nm).getNotification(4));

        // dave applies twice (notification 3): refused, then accepted; he hears both answers
        st.checkVerification(dave, st.verifyPid(dave), st.verifyCode(dave));
        proxy("addfriend", "13800000004", "dave123", "&friend=13800000001&desc=me");
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(nm).getNotification(3) != null; }
        });
        // A refusal and then an acceptance of his two applications. Dave's getnotify returns the
        // answers in that order, rs 0 then 1, and his side records relation 1.
        assertEquals(200, session.replyApplication(10004, dave.uri(), false));
        proxy("addfriend", "13800000004", "dave123", "&friend=13800000001&desc=me");
        assertEquals(200, session.replyApplication(10004, dave.uri(), true));
        JSONArray answers = proxy("getnotify", "13800000004", "dave123", "").getJSONArray("data");
        assertEquals("0 1", answers.getJSONObject(0).getInt("rs") + " " + answers.getJSONObject(1).getInt("rs"));
        assertEquals(1, dave.buddies.get(10001).relation);
    }
}
