package com.hy.minifetion.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.AbsListView;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.sms.SmsMessage;

import imserver.ImServer;
import imserver.State;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The chat screen as Alice (10001) against the IM stand-in: Bob (10002) online, Carol (10003) offline. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    ImServer server;
    State st;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = ImServer.start(0);
        st = server.getState();
        Preferences.put("api_host", "http://127.0.0.1:" + server.getPort() + "/fetion");
        Preferences.setFetionApi(1);
        Preferences.setMessageStore(false);
        Preferences.put("account", "13800000001");
        Preferences.put("password", "alice123");
        Preferences.put("send_tips", Boolean.TRUE);
        assertEquals(200, MiniApp.getClient().relogin(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Buddy friend(String number) {
        return FriendDatabase.getInstance().findFriendByMobileOrFetionNo(number);
    }

    static ChatActivity open(Buddy buddy) {
        Intent intent = new Intent("minifetion.OPEN_CHAT").putExtra("friend", buddy);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        idle();
        return chat;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types and sends; waits until the sender thread stored the last message's result. */
    static SmsMessage send(ChatActivity chat, String text) throws InterruptedException {
        int before = chat.messageAdapter.getCount();
        chat.inputText.setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            int n = chat.messageAdapter.getCount();
            if (n > before && ((SmsMessage) chat.messageAdapter.getItem(n - 1)).status != 32) {
                return (SmsMessage) chat.messageAdapter.getItem(n - 1);
            }
            assertTrue("send did not finish", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    boolean queued(State.Account to, String text) {
        for (State.Notice n : st.pending(to)) {
            if (text.equals(n.fields.get("msg"))) return true;
        }
        return false;
    }

    @Test
    public void historyInOrderAndOlderOnScrollUp() {
        Buddy bob = friend("13800000002");
        long base = System.currentTimeMillis() - 1000000;
        for (int i = 0; i < 120; i++) {
            MiniApp.getMessageStore().insertReceived(bob.getNumber(), "m" + i, base + i * 1000, false);
        }
        ChatActivity chat = open(bob);
        assertEquals(50, chat.messageAdapter.getCount());
        assertEquals("m70", ((SmsMessage) chat.messageAdapter.getItem(0)).body);
        assertEquals("m119", ((SmsMessage) chat.messageAdapter.getItem(49)).body);
        chat.messageListView.setSelection(0);
        idle();
        LoadMoreScrollListener top = new LoadMoreScrollListener(chat);
        top.onScrollStateChanged(chat.messageListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
        assertEquals(120, chat.messageAdapter.getCount());
        assertEquals("m0", ((SmsMessage) chat.messageAdapter.getItem(0)).body);
        top.onScrollStateChanged(chat.messageListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
        assertEquals("没有更多信息了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendToOnlineOfflineAndSelfThenReceive() throws Exception {
        State.Account bob = st.account(10002), carol = st.account(10003), alice = st.account(10001);
        st.login(bob);
        ChatActivity chat = open(friend("13800000002"));
        assertEquals(0, send(chat, "hi Bob").status);
        assertEquals(0, send(chat, "again").status);
        assertTrue(queued(bob, "hi Bob") && queued(bob, "again"));
        assertEquals("", chat.inputText.getText().toString());

        chat.inputText.setText("  ");
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals("请输入信息内容", ShadowToast.getTextOfLatestToast());
        assertEquals(2, chat.messageAdapter.getCount());

        SmsMessage in = new SmsMessage("13800000002", "hello Alice", System.currentTimeMillis());
        in.type = 1;
        in.setContact(friend("13800000002"));
        Intent received = new Intent("minifetion.SMS_RECEIVED").putExtra("sms", in);
        RuntimeEnvironment.getApplication().sendBroadcast(received);
        SmsMessage other = new SmsMessage("900003", "not here", System.currentTimeMillis());
        other.setContact(friend("900003"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("minifetion.SMS_RECEIVED").putExtra("sms", other));
        idle();
        assertEquals(3, chat.messageAdapter.getCount());
        assertEquals("hello Alice", ((SmsMessage) chat.messageAdapter.getItem(2)).body);

        SmsMessage toCarol = send(open(friend("900003")), "for Carol");
        assertEquals(-1, toCarol.status);
        assertTrue(queued(carol, "for Carol"));

        send(open(Buddy.getSelf()), "note to self");
        assertTrue(queued(alice, "note to self"));
    }

    @Test
    public void scheduleReachesTheServiceWithItsDate() throws Exception {
        ChatActivity chat = open(friend("13800000002"));
        long due = (System.currentTimeMillis() / 60000 + 24 * 60) * 60000;
        new ScheduleDateCallback(chat, "13800000002", "later").onDate(new Date(due));
        long end = System.currentTimeMillis() + 10000;
        while (st.scheduledMessages().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("10001>10002@" + due, st.scheduledMessages().get(0));
    }

    @Test
    public void deleteOneThenSelectAllAndDeleteTheRest() {
        Buddy bob = friend("13800000002");
        for (int i = 0; i < 3; i++) {
            MiniApp.getMessageStore().insertReceived(bob.getNumber(), "d" + i, 1000L + i, false);
        }
        ChatActivity chat = open(bob);
        new DeleteMessageListener(chat, (SmsMessage) chat.messageAdapter.getItem(0)).onClick(null, 0);
        assertEquals(2, chat.messageAdapter.getCount());
        assertEquals(2, MiniApp.getMessageStore().getMessages(bob.getNumber(), 0, 10).size());

        chat.findViewById(R.id.btnSelect).performClick();
        chat.findViewById(R.id.btnSelectAll).performClick();
        chat.findViewById(R.id.btnDeleteSelected).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, chat.messageAdapter.getCount());
        assertEquals(0, MiniApp.getMessageStore().getMessages(bob.getNumber(), 0, 10).size());
        assertEquals(0, chat.currentMode);
    }

    @Test
    public void locationFillsTheInput() {
        ChatActivity chat = open(friend("13800000002"));
        LocationManager lm = (LocationManager) chat.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        chat.findViewById(R.id.btnLocation).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        shadowOf(lm).simulateLocation(here);
        idle();
        assertTrue(chat.inputText.getText().toString().startsWith("我在: "));
        assertTrue(chat.locationReceived);
    }
}
