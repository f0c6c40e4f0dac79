package net.fetion.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import imserver.ImServer;
import imserver.State;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fetion.core.model.Contact;
import net.fetion.core.model.Group;
import net.fetion.core.util.DefaultSipcListener;
import net.im.client.event.notify.ImageVerifyEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SipcLoginTest {

    private ImServer server;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    /** What the listener answers a verification demand with (pid + code), null: it cancels. */
    private String[] answer;

    @Before
    public void setUp() throws Exception {
        server = ImServer.start(0, State.load(ImServer.DEFAULT_DATA));
        int port = server.startSipc(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server.sipc-proxy", "127.0.0.1:" + port).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SipcClient client(String account, String password) {
        SipcClient c = new SipcClient(account, password, (byte) 0);
        c.setFullLogin(true);
        c.addListener(new DefaultSipcListener() {
            protected void onBuddyPresence(Contact buddy) {
                events.add("presence " + buddy.getUserId() + " " + buddy.getPresence().getStatus());
            }

            protected void onClientState(ClientState state) {
                events.add("state " + state);
            }

            protected void onImageVerify(ImageVerifyEvent event) {
                if (answer == null) {
                    current.cancelVerify(event);
                    return;
                }
                event.verifyImage.imageId = answer[0];
                event.verifyImage.verifyCode = answer[1];
                current.submitVerify(event);
            }
        });
        current = c;
        return c;
    }

    private SipcClient current;

    private String next(String prefix) throws InterruptedException {
        for (String e; (e = events.poll(20, TimeUnit.SECONDS)) != null;) {
            if (e.startsWith(prefix)) {
                return e;
            }
        }
        return null;
    }

    private JSONObject proxy(String cmd, String user, String pwd) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/fetion/" + cmd
                + "?user=" + user + "&pwd=" + pwd).openConnection();
        assertEquals(200, c.getResponseCode());
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JSONObject(in.hasNext() ? in.next() : "{}");
    }

    @Test
    public void loginGivesTheFriendsAndGroupsOfTheProxyApi() throws Exception {
        SipcClient alice = client("13800000001", "alice123");
        assertEquals(LoginResult.LOGIN_SUCCESS, alice.login(400, 22000));
        assertTrue(alice.isOnline());
        assertEquals(10001, alice.getProfile().getUserId());
        assertFalse(alice.getProfile().getPortraitServer().isEmpty());

        JSONObject friends = proxy("getfriends", "13800000001", "alice123");
        TreeSet<String> viaProxy = new TreeSet<String>();
        JSONArray b = friends.getJSONArray("buddys");
        for (int i = 0; i < b.length(); i++) {
            viaProxy.add(b.getJSONObject(i).getString("u") + "|" + b.getJSONObject(i).getString("c"));
        }
        JSONArray g = friends.getJSONArray("cords");
        for (int i = 0; i < g.length(); i++) {
            viaProxy.add(g.getJSONObject(i).getInt("id") + ":" + g.getJSONObject(i).getString("name"));
        }
        TreeSet<String> viaSipc = new TreeSet<String>();
        for (Contact c : alice.getContactStore().getContacts()) {
            viaSipc.add(c.getUri() + "|" + c.getGroupId());
        }
        for (Group group : alice.getContactStore().getGroups()) {
            viaSipc.add(group.id + ":" + group.title);
        }
        assertEquals(viaProxy, viaSipc);
        assertEquals(alice.getProfile().getVersionInfo().contactVersion, friends.getJSONObject("user").getInt("cv"));

        // the list comes again only when the held version differs
        alice.logout();
        assertEquals(ClientState.OFFLINE, alice.getState());
        alice.getContactStore().clear();
        alice.getContactStore().getVersionInfo().contactVersion = alice.getProfile().getVersionInfo().contactVersion;
        assertEquals(LoginResult.LOGIN_SUCCESS, alice.login(400, 22000));
        assertTrue(alice.getContactStore().getGroups().isEmpty());
    }

    @Test
    public void wrongPasswordAndUnknownAccountFail() {
        assertEquals(LoginResult.SSI_AUTH_FAIL, client("13800000001", "wrong").login(400, 22000));
        assertEquals(LoginResult.SSI_ACCOUNT_NOT_FOUND, client("13899999999", "x").login(400, 22000));
        assertEquals(ClientState.LOGIN_ERROR, current.getState());
    }

    @Test
    public void verificationDemandIsAnsweredOrCanceled() {
        State state = server.getState();
        State.Account dave = state.find("13800000004");
        SipcClient c = client("13800000004", "dave123");
        assertEquals(LoginResult.LOGIN_CANCELED, c.login(400, 22000));
        answer = new String[] {state.verifyPid(dave), "wrong"};
        assertEquals(LoginResult.SSI_VERIFY_FAIL, c.login(400, 22000));
        answer = new String[] {state.verifyPid(dave), state.verifyCode(dave)};
        assertEquals(LoginResult.LOGIN_SUCCESS, c.login(400, 22000));
    }

    @Test
    public void friendLoggingInTurnsOnlineAndADroppedConnectionIsAnError() throws Exception {
        SipcClient alice = client("13800000001", "alice123");
        assertEquals(LoginResult.LOGIN_SUCCESS, alice.login(400, 22000));
        events.clear();
        proxy("login", "13800000002", "bob123");
        assertEquals("presence 10002 400", next("presence 10002"));
        assertEquals(400, alice.getContactStore().findContact("sip:900002@fetion.com.cn").getPresence().getStatus());

        assertEquals(LoginResult.LOGIN_SUCCESS, client("13800000003", "carol123").login(400, 22000));
        assertEquals("presence 10003 400", next("presence 10003"));

        assertTrue(server.dropSipc(10001));
        assertEquals("state CONNECTION_ERROR", next("state CONNECTION_ERROR"));
        assertFalse(alice.isConnected());
    }
}
