package com.hy.minifetion.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.sms.SmsMessage;

import com.hy.minifetion.StandIn;

import imserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Login screen to friend list against the IM service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        Preferences.setMessageStore(false); // the app's own store: Robolectric has no phone SMS store
        MiniApp.getMessageStore().deleteByAddress("13800000002"); // the store outlives earlier tests
        Preferences.setFetionApi(1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadowed ConnectivityManager then hands the activities a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Runnable::run does each AsyncTask's background work on the calling thread, so only the
        // main looper still has to run to deliver results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // Runs only what is already due on the paused main looper; results that arrive later need
        // StandIn.waitFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types account and password, taps login; returns the activity started, or null. */
    private Intent login(LoginActivity a, String account, String password) {
        ((EditText) a.findViewById(R.id.account)).setText(account);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.loginBtn).performClick();
        idle();
        // Null means the login stayed on this screen, as the error cases expect; reading the
        // intent also removes it from the shadow's queue.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String latestTitle() {
        // Reads the newest dialog, so each check must come right after the login that raised it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static List<String> groupNames(BuddyListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        // Collects the group names in adapter order, one per group index.
        for (int i = 0; i < adapter.getGroupCount(); i++) names.add(adapter.getCord(i).name);
        return names;
    }

    @Test
    public void loginReachesFriendListAndErrorsShowTheirDialogs() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(a.findViewById(R.id.account).isShown());
        assertNull(login(a, "13800000001", "wrong"));
        assertEquals("密码错误", latestTitle());
        assertNull(login(a, "13899999999", "x"));
        assertEquals("账号不存在", latestTitle());
        // An empty account gets the same dialog title as an unknown one.
        assertNull(login(a, "", ""));
        assertEquals("账号不存在", latestTitle());
        Intent next = login(a, "13800000001", "alice123");
        assertEquals("minifetion.LOGINED", next.getAction());
        assertEquals(FriendListActivity.class.getName(), next.getComponent().getClassName());
        // A good login finishes the login screen as well as starting the friend list.
        assertTrue(a.isFinishing());

        FriendListActivity f = Robolectric.buildActivity(FriendListActivity.class, next).setup().get();
        idle();
        // containsAll ignores order and any further groups the list may hold.
        assertTrue(groupNames(f.adapter).containsAll(java.util.Arrays.asList("Friends", "Work")));
        assertEquals("Alice", ((TextView) f.findViewById(R.id.header).findViewById(R.id.name)).getText().toString());
        assertEquals(2, f.adapter.getBuddies().size());

        // pull to refresh keeps the list
        FriendListActivity.refreshFriends(f);
        idle();
        assertEquals(2, f.adapter.getBuddies().size());
        // The refresh indicator must be off again once the reload is done.
        assertFalse(f.refreshLayout.isRefreshing());

        // a friend's message: into recent with an unread badge
        Buddy found = null;
        // Looks the friend up by display name; if none matches, bob stays null and the next lines
        // fail.
        for (Object o : f.adapter.getBuddies()) if ("Bobby".equals(((Buddy) o).getDisplayName())) found = (Buddy) o;
        final Buddy bob = found;
        long now = System.currentTimeMillis();
        SmsMessage sms = new SmsMessage(bob.getNumber(), "hi", now);
        // The message is stored first so the broadcast carries the id of a stored row.
        sms.id = MiniApp.getMessageStore().insertReceived(bob.getNumber(), "hi", now, false);
        sms.setContact(bob);
        f.sendBroadcast(new Intent("minifetion.SMS_RECEIVED").putExtra("sms", sms));
        idle();
        // assertSame: the recent list must hold the very same Buddy object, at its head.
        assertSame(bob, f.adapter.getRecentList().get(0));
        // The unread count is updated after the broadcast is handled, so this polls for up to ten
        // seconds.
        StandIn.waitFor(() -> bob.unreadCount == 1);
        ExpandableListView list = (ExpandableListView) f.findViewById(R.id.list);
        // A null convert view makes the adapter build a fresh row for the first child of group 0.
        TextView badge = (TextView) f.adapter.getChildView(0, 0, false, null, list).findViewById(R.id.unreadCount);
        assertEquals("1", badge.getText().toString());
        assertTrue(badge.getVisibility() == android.view.View.VISIBLE);

        // a tap on a friend asks for its chat
        list.expandGroup(0);
        // Drains any activity started earlier, so the next read is the one the tap starts.
        shadowOf(f).getNextStartedActivity();
        // Flat position 1 is the first child of group 0, just below its header, once that group is
        // expanded.
        list.performItemClick(null, 1, 0);
        Intent chat = shadowOf(f).getNextStartedActivity();
        assertEquals("minifetion.OPEN_CHAT", chat.getAction());
        // Compared by id, since the extra is a copy made by serialization and not the same object.
        assertEquals(bob.id, ((Buddy) chat.getSerializableExtra("friend")).id);
    }

    @Test
    public void verificationDemandShowsCaptchaAndTheTypedCodeLogsIn() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(login(a, "13800000004", "dave123"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入验证码", latestTitle());
        State.Account dave = StandIn.state().find("13800000004");
        // the dialog's view: the image, then the code field
        EditText code = (EditText) ((android.view.ViewGroup) shadowOf(d).getView()).getChildAt(1);
        code.setText(StandIn.state().verifyCode(dave));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("minifetion.LOGINED", shadowOf(a).getNextStartedActivity().getAction());

        // the menu's switch-API dialog: "重启应用" stops the service and closes the screen
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(a).clickMenuItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        // The shadow application records the stopService call that the negative button makes.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }
}
