/*
 * Runs ChatActivity as account 10001 against a fresh ImServer in each test. It checks history
 * paging, sends to online, offline, self and unknown numbers, replies, templates, the captcha,
 * scheduling, deletion and location. setUp points api_host at the server, selects the app's own
 * message store, reopens MessageDatabase, stores the credentials and logs in, expecting 200;
 * tearDown stops the server. The helpers open a chat and drain the main looper, send and wait for
 * the outcome, scroll to the top, and look up the notices the server holds for an account.
 */
package com.hy.minifetion.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.PortraitLoader;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.StandIn;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.data.MessageDatabase;
import com.hy.minifetion.sms.SmsMessage;
import com.hy.minifetion.smslib.SmsTypeActivity;

import imserver.ImServer;
import imserver.State;

import phone.SmsStoreProvider;

import java.io.FileOutputStream;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The chat screen as Alice (10001) against the IM stand-in: Bob (10002) online, Carol (10003) offline. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Starts unset and then keeps the first server's port, so each later test's server reuses it.
     */
    static int port;
    ImServer server;
    State st;

    @Before
    public void setUp() throws Exception {
        // Makes AsyncTask background work run synchronously on the thread that executes it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = ImServer.start(port); // the client reads api_host once: one port per sandbox
        port = server.getPort();
        st = server.getState();
        Preferences.put("api_host", "http://127.0.0.1:" + server.getPort() + "/fetion");
        Preferences.setFetionApi(1);
        Preferences.setMessageStore(false);
        MessageDatabase.db = null; // a static handle outlives the test: reopen in this test's data dir
        Preferences.put("account", "13800000001");
        Preferences.put("password", "alice123");
        Preferences.put("send_tips", Boolean.TRUE);
        // Every test starts from a relogin that returned 200.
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
        // Drains the main looper so that work posted while the screen was set up has run before
        // the caller checks it.
        idle();
        return chat;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types and sends; waits until the sender stored the message's result (0 sent, -1 as SMS, 64 failed). */
    static SmsMessage send(ChatActivity chat, String text) throws Exception {
        // The new message lands at the index equal to the old count, so that item is polled until
        // its status reaches one of the final values.
        int before = chat.messageAdapter.getCount();
        chat.inputText.setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        StandIn.waitFor(() -> chat.messageAdapter.getCount() > before
                && (((SmsMessage) chat.messageAdapter.getItem(before)).status <= 0
                || ((SmsMessage) chat.messageAdapter.getItem(before)).status == 64));
        return (SmsMessage) chat.messageAdapter.getItem(before);
    }

    static void scrollToTop(ChatActivity chat, LoadMoreScrollListener listener) {
        chat.messageListView.setSelection(0);
        idle();
        chat.messageListView.scrollListBy(-1); // up onto the hidden loading row at the very top
        // Calls the listener directly with SCROLL_STATE_IDLE, so it reacts to the list now resting
        // at its top.
        listener.onScrollStateChanged(chat.messageListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }

    boolean queued(State.Account to, String text) {
        // True once any notice pending for the account carries exactly this text in its msg field.
        for (State.Notice n : st.pending(to)) {
            if (text.equals(n.fields.get("msg"))) return true;
        }
        return false;
    }

    @Test
    public void historyInOrderAndOlderOnScrollUp() {
        Buddy bob = friend("13800000002");
        long base = System.currentTimeMillis() - 1000000;
        // Inserts 120 messages one second apart, with m0 the oldest. The chat opens on the newest
        // 50, m70 to m119 (120 − 50 = 70). The first scroll to the top loads the other 70; the
        // second finds none and shows a toast.
        for (int i = 0; i < 120; i++) {
            MiniApp.getMessageStore().insertReceived(bob.getNumber(), "m" + i, base + i * 1000, false);
        }
        MessageDatabase.db.execSQL("update message set date = date_sent"); // received in that order
        ChatActivity chat = open(bob);
        assertEquals(50, chat.messageAdapter.getCount());
        assertEquals("m70", ((SmsMessage) chat.messageAdapter.getItem(0)).body);
        assertEquals("m119", ((SmsMessage) chat.messageAdapter.getItem(49)).body);
        LoadMoreScrollListener top = new LoadMoreScrollListener(chat);
        scrollToTop(chat, top);
        assertEquals(120, chat.messageAdapter.getCount());
        assertEquals("m0", ((SmsMessage) chat.messageAdapter.getItem(0)).body);
        scrollToTop(chat, top);
        assertEquals("没有更多信息了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendToOnlineOfflineAndSelfThenReceive() throws Exception {
        State.Account bob = st.account(10002), carol = st.account(10003), alice = st.account(10001);
        // Bob is logged in, so the send to him reports status 0.
        st.login(bob);
        ChatActivity chat = open(friend("13800000002"));
        assertEquals(0, send(chat, "hi Bob").status);
        // Bob writes back; the service hands his message over with the reply to Alice's next send
        st.send(bob, new String[] {"13800000001"}, "hello Alice", null, false, null);
        assertEquals(0, send(chat, "again").status);
        assertTrue(queued(bob, "hi Bob") && queued(bob, "again"));
        assertEquals("", chat.inputText.getText().toString());
        // Bob's reply arrives as a third item of type 1.
        StandIn.waitFor(() -> chat.messageAdapter.getCount() == 3);
        assertEquals("hello Alice", ((SmsMessage) chat.messageAdapter.getItem(2)).body);
        assertEquals(1, ((SmsMessage) chat.messageAdapter.getItem(2)).type); // drawn as Bob's
        assertNull("no popup over the sender's chat", shadowOf(chat).getNextStartedActivity());

        // Whitespace-only input is refused with a toast and adds no item.
        chat.inputText.setText("  ");
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals("请输入信息内容", ShadowToast.getTextOfLatestToast());
        // A message from Carol's number while Bob's chat is open leaves the list at three items.
        SmsMessage other = new SmsMessage("900003", "not here", System.currentTimeMillis());
        other.setContact(friend("900003"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("minifetion.SMS_RECEIVED").putExtra("sms", other));
        idle();
        assertEquals(3, chat.messageAdapter.getCount());

        // Carol is offline: the send reports -1, yet the notice is still queued for her.
        SmsMessage toCarol = send(open(friend("900003")), "for Carol");
        assertEquals(-1, toCarol.status);
        assertTrue(queued(carol, "for Carol"));

        send(open(Buddy.getSelf()), "note to self");
        assertTrue(queued(alice, "note to self"));

        // a number that is no friend fails: the dialog offers the phone's SMS or an invite
        ChatActivity stranger = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("numbers", "13800000004")).setup().get();
        // After the failure, the earlier started activities are drained, and then the neutral
        // button of the dialog titled 发送失败 is pressed. The next started activity carries the
        // stranger's number.
        assertEquals(64, send(stranger, "hello").status);
        StandIn.waitFor(() -> ShadowAlertDialog.getShownDialogs().size() >= 2);
        while (shadowOf(stranger).getNextStartedActivity() != null) { } // earlier pop-ups
        for (Dialog d : ShadowAlertDialog.getShownDialogs()) {
            if ("发送失败".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            }
        }
        idle();
        assertEquals("13800000004", shadowOf(stranger).getNextStartedActivity().getStringExtra("number"));
    }

    @Test
    public void templateFillsTheInputOverTheChatBackground() throws Exception {
        // Writes a 4×4 PNG to the app's files and names it in portrait_bg. Clearing
        // PortraitLoader.portrait first makes the chat load that file, which becomes its
        // BitmapDrawable background.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("bg.png", 0)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Preferences.put("portrait_bg", "bg.png");
        PortraitLoader.portrait = null;
        ChatActivity chat = open(friend("13800000002"));
        PortraitLoader.portrait = null; // cached per process: not for the next tests
        assertTrue(chat.contentView.getBackground() instanceof BitmapDrawable);
        chat.findViewById(R.id.btnTemplates).performClick();
        // The template button starts SmsTypeActivity for a result; handing back EXTRA_CONTENT puts
        // the text in the input.
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SmsTypeActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(SmsTypeActivity.EXTRA_CONTENT, "生日快乐"));
        assertEquals("生日快乐", chat.inputText.getText().toString());
    }

    @Test
    public void verificationDemandShowsTheCaptchaAndResends() throws Exception {
        State.Account bob = st.account(10002);
        // With verification demanded for Alice, sending opens the captcha dialog. Child 1 of its
        // view is the code field, filled with the server's code before the positive button
        // resends. The test then waits for Bob's queue to hold the message.
        st.demandVerification(st.account(10001));
        ChatActivity chat = open(friend("13800000002"));
        chat.inputText.setText("checked");
        chat.findViewById(R.id.btnSend).performClick();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入验证码", String.valueOf(shadowOf(captcha).getTitle()));
        idle();
        ((EditText) ((ViewGroup) shadowOf(captcha).getView()).getChildAt(1)).setText(st.verifyCode(st.account(10001)));
        captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> queued(bob, "checked"));
    }

    @Test
    public void scheduleReachesTheServiceWithItsDate() throws Exception {
        ChatActivity chat = open(friend("13800000002"));
        // Takes the whole minutes since the epoch, adds one day (1440 minutes) and converts back
        // to milliseconds, giving a due time a day ahead on a minute boundary. For example, 90,000
        // ms now gives 1 + 1440 = 1441 minutes, or 86,460,000 ms.
        long due = (System.currentTimeMillis() / 60000 + 24 * 60) * 60000;
        new ScheduleDateCallback(chat, "13800000002", "later").onDate(new Date(due));
        // Polls for up to ten seconds because the request reaches the server asynchronously; the
        // entry reads sender>receiver@due.
        long end = System.currentTimeMillis() + 10000;
        while (st.scheduledMessages().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("10001>10002@" + due, st.scheduledMessages().get(0));
    }

    @Test
    public void sentMessagesJoinTheAddressThreadOnThePhone() throws Exception {
        // Registers SmsStoreProvider under the sms and mms-sms authorities and switches to the
        // phone's store. A single deleteByAddress then removes both the received and the sent
        // message, leaving nothing for Bob.
        Robolectric.setupContentProvider(SmsStoreProvider.class, "sms"); // the phone's store: a thread per address
        Robolectric.setupContentProvider(SmsStoreProvider.class, "mms-sms");
        Preferences.setMessageStore(true);
        Buddy bob = friend("13800000002");
        MiniApp.getMessageStore().insertReceived(bob.getNumber(), "from Bob", 1000L, false);
        send(open(bob), "to Bob");
        MiniApp.getMessageStore().deleteByAddress(bob.getNumber());
        assertNull(MiniApp.getMessageStore().getLatestMessage(bob.getNumber()));
    }

    @Test
    public void deleteOneThenSelectAllAndDeleteTheRest() {
        Buddy bob = friend("13800000002");
        for (int i = 0; i < 3; i++) {
            MiniApp.getMessageStore().insertReceived(bob.getNumber(), "d" + i, 1000L + i, false);
        }
        ChatActivity chat = open(bob);
        // Deleting the first of three messages removes it from both the list and the store.
        new DeleteMessageListener(chat, (SmsMessage) chat.messageAdapter.getItem(0)).onClick(null, 0);
        assertEquals(2, chat.messageAdapter.getCount());
        assertEquals(2, MiniApp.getMessageStore().getMessages(bob.getNumber(), 0, 10).size());

        chat.findViewById(R.id.btnSelect).performClick();
        Button selectAll = (Button) chat.findViewById(R.id.btnSelectAll);
        // Two clicks select all and then clear the selection, so the label is back to 全选. A third
        // click selects all again and shows 全不选. The confirmed delete then empties the list and
        // the store, and currentMode returns to 0.
        selectAll.performClick();
        selectAll.performClick();
        assertEquals("全选", selectAll.getText().toString());
        assertTrue(chat.messageAdapter.getSelectedIds().isEmpty());
        selectAll.performClick();
        assertEquals("全不选", selectAll.getText().toString());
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
        // With GPS enabled, the location button waits for a fix. The simulated fix fills the input
        // with text starting 我在: and sets locationReceived.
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
