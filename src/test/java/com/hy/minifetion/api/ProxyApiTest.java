/*
 * Calls the proxy API client, through MiniApp.getClient, against a freshly restarted StandIn
 * service in every test. Each test checks both the service's account state and what the client
 * writes to FriendDatabase, Preferences and the message store. setUp makes a new FetionApiClient
 * because the client reads api_host only when it is made. Calls return status codes: 200 on
 * success, and the other codes these tests pair with wrong passwords, unknown accounts,
 * verification demands and offline delivery.
 */
package com.hy.minifetion.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.StandIn;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.Cord;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.sms.SmsMessage;

import imserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The proxy API client against the IM stand-in: Alice (10001) has Bob (10002, group 1) and Carol (10003, group 2). */
@RunWith(RobolectricTestRunner.class)
public class ProxyApiTest {
    FetionClient client;
    FriendDatabase db;

    @Before
    public void setUp() throws Exception {
        // StandIn restarts on the same port, so server_url and base_url set earlier still point at
        // the new service.
        StandIn.stop(); // a fresh account state for each test
        StandIn.start();
        Preferences.setFetionApi(1);
        Preferences.setMessageStore(false);
        FetionApiHolder.instance = new FetionApiClient(); // as in a new process: it reads api_host when made
        client = MiniApp.getClient();
        db = FriendDatabase.getInstance();
    }

    static void as(String account, String password) {
        Preferences.put("account", account);
        Preferences.put("password", password);
    }

    @Test
    public void signInFillsFriendsOrSaysWhyNot() throws Exception {
        as("13800000001", "alice123");
        // The first relogin posts status notification 1. The second relogin checks that a repeated
        // sign-in still leaves two friends, not four.
        Preferences.put("mini_online_time", "5"); // the status notification too
        assertEquals(200, client.relogin(null));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Alice (在线)", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
        assertEquals(200, client.relogin(null));
        List friends = db.getAllFriends();
        assertEquals(2, friends.size());
        Buddy bob = db.findFriendById(10002);
        assertEquals("Bobby", bob.getDisplayName());
        // Bob's local name Bobby is shown in place of his nickname. groupId holds the cord id as a
        // string.
        assertEquals("1", bob.groupId);
        assertEquals("900003", db.findFriendById(10003).fetionNo);
        assertEquals(Arrays.asList("Friends", "Work"), names(db.getAllCords()));
        assertEquals("Alice", Preferences.getNickname());
        assertEquals("13800000001", Preferences.getMobile());
        assertEquals(10001, Preferences.getUid());

        // A wrong password gives 411 and an unknown mobile 406.
        as("13800000001", "wrong");
        assertEquals(411, client.relogin(null));
        as("13899999999", "alice123");
        assertEquals(406, client.relogin(null));

        // Dave must answer a verification code first
        State st = StandIn.state();
        State.Account dave = st.account(10004);
        // The number 900004 is accepted as the account name. Dave first gets 402. A Captcha with
        // the service's pid and a wrong code gets 403, and only the code from verifyCode signs in.
        as("900004", "dave123");
        assertEquals(402, client.relogin(null));
        Captcha part = new Captcha(st.verifyPid(dave), null);
        part.code = "0000";
        assertEquals(403, client.relogin(part));
        part = new Captcha(st.verifyPid(dave), null);
        part.code = st.verifyCode(dave);
        assertEquals(200, client.relogin(part));
        assertEquals("Dave", Preferences.getNickname());
    }

    @Test
    public void messagesReachOnlineAndOfflineFriends() throws Exception {
        as("13800000002", "bob123");
        // Bob's ensureLoggedIn puts him online. The following relogin switches the client to
        // Alice.
        assertEquals(200, client.ensureLoggedIn(null)); // Bob is online, Carol is not
        as("13800000001", "alice123");
        assertEquals(200, client.relogin(null));
        List<SmsMessage> toBob = Arrays.asList(recipient(db.findFriendById(10002)));
        // Besides the call's return code, sendScheduledSms sets each message's own status: 200 for
        // online Bob, 280 for offline Carol. With one recipient, the call returns that same code.
        assertEquals(200, client.sendScheduledSms(toBob, "hi Bob", false, null, null));
        assertEquals(200, toBob.get(0).status);
        List<SmsMessage> toCarol = Arrays.asList(recipient(db.findFriendById(10003)));
        assertEquals(280, client.sendScheduledSms(toCarol, "hi Carol", false, null, null));
        assertEquals(280, toCarol.get(0).status);

        as("13800000002", "bob123");
        assertEquals(200, client.relogin(null));
        // Bob's keep-alive picks up Alice's message, stores it and broadcasts SMS_RECEIVED with
        // the stored message as its extra. The sender resolves to contact 10001.
        new KeepAliveTask(FetionApiHolder.instance).run();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent in = sent.get(sent.size() - 1);
        assertEquals("minifetion.SMS_RECEIVED", in.getAction());
        SmsMessage sms = (SmsMessage) in.getSerializableExtra("sms");
        assertEquals("hi Bob", sms.body);
        assertEquals(10001, sms.getContact().id);
        SmsMessage stored = MiniApp.getMessageStore().getLatestMessage(sms.address);
        assertEquals(sms.id, stored.id);
        assertEquals("hi Bob", stored.body);
    }

    @Test
    public void editsChangeTheServiceState() throws Exception {
        as("13800000001", "alice123");
        assertEquals(200, client.relogin(null));
        // addGroup changes only the service; the local cords change after the next relogin, which
        // lists Team third with id 3.
        assertEquals(200, client.addGroup("Team", null));
        assertEquals(200, client.relogin(null));
        assertEquals(Arrays.asList("Friends", "Work", "Team"), names(db.getAllCords()));
        assertEquals(200, client.renameGroup(3, "Crew", null));
        assertEquals(200, client.moveBuddyToGroup(10003, 3, null));
        assertEquals(200, client.renameBuddy(10002, "B.", null));
        assertEquals(200, client.saveProfile("Ally", "Away", null));
        // Carol's mobile stays empty until fetchPublicNumber. The relogin then brings 13800000003,
        // together with the other edits.
        assertEquals("", db.findFriendById(10003).mobile);
        assertEquals(200, client.fetchPublicNumber(db.findFriendById(10003)));
        assertEquals(200, client.relogin(null));
        assertEquals(Arrays.asList("Friends", "Work", "Crew"), names(db.getAllCords()));
        assertEquals("3", db.findFriendById(10003).groupId);
        assertEquals("13800000003", db.findFriendById(10003).mobile);
        assertEquals("B.", db.findFriendById(10002).getDisplayName());
        assertEquals("Ally", Preferences.getNickname());
        assertEquals("Away", Preferences.getImpresa());

        // Removing group 3 moves Carol to group 0. Deleting Bob drops him from the list after the
        // relogin.
        assertEquals(200, client.removeGroup(3, null));
        assertEquals(200, client.deleteBuddy(db.findFriendById(10002), false, null));
        assertEquals(200, client.relogin(null));
        assertEquals(Arrays.asList("Friends", "Work"), names(db.getAllCords()));
        assertEquals("0", db.findFriendById(10003).groupId);
        assertNull(db.findFriendById(10002));
    }

    @Test
    public void portraitUploadedIsDownloadedByFriend() throws Exception {
        State st = StandIn.state();
        as("13800000001", "alice123");
        assertEquals(200, client.relogin(null));
        // A solid 8×8 bitmap is uploaded with Alice's ssic taken from the service state.
        Bitmap face = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xff3366cc);
        assertEquals(true, PortraitClient.uploadPortrait(face, st.ssic(st.account(10001))));

        as("13800000002", "bob123");
        assertEquals(200, client.relogin(null));
        // Bob's sync saves 10001.png in the files directory with the exact bytes the service
        // stored, and keeps the service's CRC as the friend's icon.
        assertEquals(true, client.syncPortraits());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "10001.png");
        assertArrayEquals(st.portrait(st.account(10001)), Files.readAllBytes(file.toPath()));
        assertEquals(st.portraitCrc(st.account(10001)), db.findFriendById(10001).icon);
    }

    /**
     * The message carries no body, because sendScheduledSms takes the text separately.
     */
    static SmsMessage recipient(Buddy b) {
        SmsMessage m = new SmsMessage(b.getNumber(), null, 0);
        m.setContact(b);
        return m;
    }

    /**
     * Cord names in list order, for comparing with expected lists.
     */
    static List<String> names(List cords) {
        String[] out = new String[cords.size()];
        for (int i = 0; i < out.length; i++) out[i] = ((Cord) cords.get(i)).name;
        return Arrays.asList(out);
    }
}
