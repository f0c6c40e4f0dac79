/*
 * Drives FriendListActivity for an account of the StandIn server, reached through LoginActivity.
 * It covers the status icon and quitting, profile and avatar, group and friend menus, the recent
 * and online groups, mobile-number requests, multi-select, search, themes and leaving. setUp
 * restarts StandIn so each test gets fresh server state and points api_host and portrait_url at
 * it. It also selects the app's own message store, reports a connected Wi-Fi network and runs
 * AsyncTasks inline. The helpers log in, pick context-menu and popup rows, and find groups and
 * friends by name; assertSyncAgrees compares the list with the one rebuilt after a relogin.
 */
package com.hy.minifetion.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.StandIn;
import com.hy.minifetion.api.FetionApiClient;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.Cord;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.sms.SmsMessage;

import imserver.State;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Friend, group and profile management on the home screen against the IM service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * The server state that tests read and change; me is the logged-in account within it, and f is
     * the home screen that home() builds.
     */
    State state;
    State.Account me;
    FriendListActivity f;

    @Before
    public void setUp() throws Exception {
        StandIn.stop(); // a fresh stand-in state for each test, on the sandbox's port
        String host = "http://127.0.0.1:" + StandIn.start();
        state = StandIn.state();
        // Two hosts separated by ';', both pointing at this server.
        Preferences.put("api_host", host + "/fetion;" + host + "/fetion");
        Preferences.put("portrait_url", host + "/HDS_S00");
        Preferences.setFetionApi(1);
        Preferences.setMessageStore(false); // the app's own store (the phone's has no provider here)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Frees the sandbox's stand-in port for test classes that start their own server there. */
    @AfterClass
    public static void tearDown() throws Exception {
        StandIn.stop();
    }

    /** Logs in as account/password through the login screen; the home screen it opens. */
    private void home(String account, String password) throws Exception {
        // Finds the account in the server state, submits the login form, and builds the home
        // screen from the intent the login screen started; the idles let the login and the list
        // load finish.
        me = state.find(account);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.account)).setText(account);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.loginBtn).performClick();
        idle();
        f = Robolectric.buildActivity(FriendListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
    }

    private static byte[] png() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // An 8×8 RGB PNG written with ImageIO, served as the content of the picked image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks the row of the group's (child < 0) or friend's context menu. */
    private void menu(int group, int child, int row) {
        // A packed position encodes either the group alone or the group and child. The menu item
        // returns a context-menu info holding that position, and its group id is 0 for a group row
        // and 1 for a friend row.
        long pos = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        final ContextMenu.ContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(null, pos, 0);
        RoboMenuItem item = new RoboMenuItem(row) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        item.setGroupId(child < 0 ? 0 : 1);
        f.onContextItemSelected(item);
        idle();
    }

    /** Taps the title bar's menu button, then the row. */
    private void menuRow(int row) {
        f.findViewById(R.id.menuBtn).performClick();
        // The menu button opens a popup whose content is a ListView; its row is clicked with the
        // position and id both equal to row.
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rows.performItemClick(null, row, row);
        idle();
    }

    private int group(String name) {
        for (int i = 0; i < f.adapter.getGroupCount(); i++) if (f.adapter.getCord(i).name.equals(name)) return i;
        return -1;
    }

    private Buddy buddy(String name) {
        for (Object o : f.adapter.getBuddies()) if (((Buddy) o).getDisplayName().equals(name)) return (Buddy) o;
        return null;
    }

    /** Friend menu row on the named friend, found in its group. */
    private void friendMenu(String name, int row) {
        // Groups are scanned from the last one down, so a friend who also sits in the recent group
        // at index 0 is found in his own group first; a name found in no group fails the test.
        for (int g = f.adapter.getGroupCount() - 1; g >= 0; g--) {
            int c = f.adapter.getChildList(g).indexOf(buddy(name));
            if (c >= 0) {
                menu(g, c, row);
                return;
            }
        }
        fail(name);
    }

    /** The screen's groups: name and members' display names. */
    private List<String> screen() {
        // Each group except those with id -1 becomes one string such as "Work:Carol,"; sorting
        // makes the comparison ignore group order.
        List<String> out = new ArrayList<String>();
        for (int g = 0; g < f.adapter.getGroupCount(); g++) {
            if (f.adapter.getCord(g).id == -1) continue;
            StringBuilder b = new StringBuilder(f.adapter.getCord(g).name + ":");
            for (Object o : f.adapter.getChildList(g)) b.append(((Buddy) o).getDisplayName()).append(',');
            out.add(b.toString());
        }
        Collections.sort(out);
        return out;
    }

    /** The next friend sync rebuilds the same screen. */
    private void assertSyncAgrees() {
        // Snapshots the screen, logs in again so the friend list is synced from the server,
        // rebuilds the list, and expects the same groups and members.
        List<String> before = screen();
        assertEquals(200, FetionApiClient.getInstance().relogin(null));
        f.refreshList();
        assertEquals(before, screen());
    }

    @Test
    public void statusIconGoesOfflineAndOnlineAndQuitLogsOut() throws Exception {
        // The status icon toggles between offline (client state 2, offline_shape) and online
        // (state 1), and the server follows. Menu row 6 then logs out, finishes the screen and
        // stops the service. The online time is set back to 0 at the end.
        Preferences.setMiniOnlineTime(5);
        home("13800000001", "alice123");
        android.widget.ImageView status = (android.widget.ImageView) f.findViewById(R.id.ivStatus);
        assertEquals(1, FriendListActivity.getClient().getState());
        status.performClick();
        StandIn.waitFor(() -> shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.offline_shape);
        assertEquals(2, FriendListActivity.getClient().getState());
        assertFalse(state.isOnline(me));
        status.performClick();
        StandIn.waitFor(() -> shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.online_shape);
        assertTrue(state.isOnline(me));

        menuRow(6);
        StandIn.waitFor(() -> !state.isOnline(me));
        assertTrue(f.isFinishing());
        assertNotNull(shadowOf(f).getNextStoppedService());
        Preferences.setMiniOnlineTime(0);
    }

    @Test
    public void profileAndAvatarReachTheServiceAndTheHeader() throws Exception {
        home("13800000002", "bob123");
        // A long press on the user header opens the profile dialog. The nickname and impresa reach
        // the server and the header, and a relogin brings the impresa back into Preferences.
        f.findViewById(R.id.user_info).performLongClick();
        View v = shadowOf(dialog()).getView();
        ((EditText) v.findViewById(R.id.nickname)).setText("Bob2");
        ((EditText) v.findViewById(R.id.impresa)).setText("Free now");
        v.findViewById(R.id.okBtn).performClick();
        idle();
        assertEquals("Bob2", me.nickname);
        assertEquals("Free now", me.impresa);
        assertEquals("Bob2", ((TextView) f.findViewById(R.id.name)).getText().toString());
        assertEquals(200, FetionApiClient.getInstance().relogin(null));
        assertEquals("Free now", Preferences.getImpresa());

        // The head opens a GET_CONTENT picker, and the PNG registered for the returned URI is
        // uploaded. The test waits for the server's portrait CRC and the success toast before
        // checking the saved <uid>.png.
        f.findViewById(R.id.head).performClick();
        Intent pick = shadowOf(f).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri image = Uri.parse("content://media/picked/1");
        shadowOf(f.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png()));
        shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        StandIn.waitFor(() -> state.portraitCrc(me) != 0 && "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(f.getFileStreamPath(me.uid + ".png").exists());
    }

    @Test
    public void groupsAddRenameDeleteAndResetOrder() throws Exception {
        home("13800000001", "alice123");
        // Group menu row 0 adds a group. An empty name only brings an error message, and the
        // account keeps its two groups; the name Family is then added.
        menu(group("Friends"), -1, 0);
        ((EditText) shadowOf(dialog()).getView()).setText("");
        ok();
        assertEquals("请输入分组名称", shadowOf(dialog()).getMessage().toString()); // nothing sent
        assertEquals(2, me.groups.size());
        menu(group("Friends"), -1, 0);
        ((EditText) shadowOf(dialog()).getView()).setText("Family");
        ok();
        assertTrue(group("Family") >= 0);
        // Row 1 renames Work to Colleagues and row 2 deletes Friends. The server then holds
        // Colleagues and Family in that order, and Bobby moves to 未分组.
        menu(group("Work"), -1, 1);
        ((EditText) shadowOf(dialog()).getView()).setText("Colleagues");
        ok();
        menu(group("Friends"), -1, 2);
        ok();
        List<String> names = new ArrayList<String>();
        for (State.Group g : me.groups.values()) names.add(g.name);
        assertEquals(Arrays.asList("Colleagues", "Family"), names);
        assertEquals(-1, group("Friends"));
        assertTrue(f.adapter.getChildList(group("未分组")).contains(buddy("Bobby")));
        assertEquals("0", buddy("Bobby").groupId); // a new group taking the id finds no friends
        assertSyncAgrees();

        // the order goes back to the group's id
        FriendDatabase.getInstance().getDatabase().execSQL("UPDATE cords SET order_index=9 WHERE _id=2");
        // Raising cord 2's order_index to 9 puts Colleagues after Family; group menu row 3 then
        // puts it before Family again.
        f.refreshList();
        assertTrue(group("Colleagues") > group("Family"));
        menu(group("Colleagues"), -1, 3);
        ok();
        assertTrue(group("Colleagues") < group("Family"));
    }

    @Test
    public void friendsMoveRenameUpdateAndDelete() throws Exception {
        home("13800000001", "alice123");
        // Friend row 0 moves Carol; choosing item 0 puts her in group 1 on the server and under
        // Friends on screen.
        friendMenu("Carol", 0);
        shadowOf(dialog()).clickOnItem(0); // Friends
        idle();
        assertEquals(1, me.buddies.get(10003).group);
        assertTrue(f.adapter.getChildList(group("Friends")).contains(buddy("Carol")));
        // Row 1 sets Bobby's local name to Bob L on the server.
        friendMenu("Bobby", 1);
        ((EditText) shadowOf(dialog()).getView()).setText("Bob L");
        ok();
        assertEquals("Bob L", me.buddies.get(10002).localName);
        // The nickname changes on the server only; friend row 3 refreshes Carol, who then shows as
        // Caroline.
        state.account(10003).nickname = "Caroline";
        friendMenu("Carol", 3);
        ok();
        assertNotNull(buddy("Caroline"));
        assertSyncAgrees();

        friendMenu("Bob L", 2); // keep me on Bob's list
        ok();
        // Row 2 deletes a friend. Checking the dialog's box for Caroline also removes Alice from
        // her list, while Bob, deleted without it, keeps Alice.
        friendMenu("Caroline", 2);
        ((CheckBox) shadowOf(dialog()).getView()).setChecked(true);
        ok();
        assertTrue(me.buddies.isEmpty());
        assertTrue(state.account(10002).buddies.containsKey(10001));
        assertFalse(state.account(10003).buddies.containsKey(10001));
        assertTrue(f.adapter.getBuddies().isEmpty());
        assertSyncAgrees();
    }

    @Test
    public void recentPublicNumberSelectSearchThemeAndMarket() throws Exception {
        home("13800000001", "alice123");
        // a message puts Bobby in recent; the row removes him and his messages
        Buddy bob = buddy("Bobby");
        // Storing a message for Bobby and broadcasting it puts him first in the recent group
        // (group 0, child 0); row 4 there removes him and his messages.
        SmsMessage sms = new SmsMessage(bob.getNumber(), "hi", System.currentTimeMillis());
        sms.id = MiniApp.getMessageStore().insertReceived(bob.getNumber(), "hi", sms.getDate(), false);
        sms.setContact(bob);
        f.sendBroadcast(new Intent("minifetion.SMS_RECEIVED").putExtra("sms", sms));
        idle();
        assertSame(bob, f.adapter.getRecentList().get(0));
        menu(0, 0, 4);
        ok();
        assertFalse(f.adapter.getRecentList().contains(buddy("Bobby")));
        assertNull(MiniApp.getMessageStore().getLatestMessage(bob.getNumber()));
        // ContactStatusTask gives a friend the time of his newest message
        String carol = buddy("Carol").getNumber();
        MiniApp.getMessageStore().insertReceived(carol, "yo", 0, false);
        f.refreshList();
        // The date is read back from the store. The test then waits until the refreshed list gives
        // Carol that lastContact and the friend database stores it.
        long date = MiniApp.getMessageStore().getLatestMessage(carol).getDate();
        StandIn.waitFor(() -> buddy("Carol").lastContact == date);
        // she joins the recent group, and stays in it when the list is built again
        StandIn.waitFor(() -> f.adapter.getRecentList().contains(buddy("Carol")));
        assertEquals(date, FriendDatabase.getInstance().findFriendById(10003).lastContact);

        // Carol hides her mobile: her avatar asks for it; Bobby's offers call, SMS, copy
        ExpandableListView list = f.listView;
        int work = group("Work");
        // Carol is child 0 of Work. Tapping her avatar and confirming sends a request, which marks
        // mobileShown on the server and shows a toast; friend row 5 does the same. After a sync,
        // the avatar offers a list whose first item is 呼叫.
        View carolRow = f.adapter.getChildView(work, 0, false, null, list);
        carolRow.findViewById(R.id.head).performClick();
        ok();
        assertTrue(state.account(10001).buddies.get(10003).mobileShown);
        assertEquals("申请已发出，请等待对方回应", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        friendMenu("Carol", 5);
        assertEquals("申请已发出，请等待对方回应", ShadowToast.getTextOfLatestToast());
        assertSyncAgrees();
        f.adapter.getChildView(group("Work"), 0, false, null, list).findViewById(R.id.head).performClick();
        assertEquals("呼叫", shadowOf(dialog()).getItems()[0].toString());

        // menu row 2: check both friends, OK opens the chat with both numbers
        menuRow(2);
        // Each group is expanded so its first child has a flat list position to click. Two checked
        // friends give 确定 (2), and OK opens a chat with both numbers joined by a comma and hides
        // the button.
        for (String g : new String[] {"Friends", "Work"}) {
            int gp = group(g);
            list.expandGroup(gp);
            long flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(gp, 0));
            list.performItemClick(f.adapter.getChildView(gp, 0, false, null, list), (int) flat, 0);
        }
        TextView okBtn = (TextView) f.findViewById(R.id.okBtn);
        assertEquals("确定 (2)", okBtn.getText().toString());
        okBtn.performClick();
        Intent chat = shadowOf(f).getNextStartedActivity();
        assertEquals("13800000002,13800000003", chat.getStringExtra("numbers"));
        assertEquals(View.GONE, okBtn.getVisibility());

        // menu row 1: search by a part of the name
        menuRow(1);
        // The search dialog's view holds the query field at child 0 and the result list at child
        // 1. "aro" matches only Carol, and her row opens a chat for friend 10003.
        View v = shadowOf(dialog()).getView();
        ((EditText) ((android.view.ViewGroup) v).getChildAt(0)).setText("aro");
        ListView results = (ListView) ((android.view.ViewGroup) v).getChildAt(1);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        assertEquals(10003, ((Buddy) shadowOf(f).getNextStartedActivity().getSerializableExtra("friend")).id);

        // menu row 3: the dark theme; a press on the menu button shows the pressed shape
        menuRow(3);
        // Theme row 4 is stored and paints the background with theme_4, and a touch down on the
        // menu button swaps in a GradientDrawable. The theme preference is then set back to "0".
        ListView themes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        themes.performItemClick(null, 4, 4);
        idle();
        assertEquals(4, Preferences.getTheme());
        assertEquals(f.getResources().getColor(R.color.theme_4), ((ColorDrawable) f.backgroundView.getBackground()).getColor());
        long t = SystemClock.uptimeMillis();
        f.findViewById(R.id.menuBtn).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(f.backgroundView.getBackground() instanceof GradientDrawable);
        Preferences.put("theme", "0");

        // back: rate in the market, then leave
        f.onBackPressed();
        // OK in the dialog that back shows opens market_url and finishes the screen.
        ok();
        assertEquals(Uri.parse(f.getString(R.string.market_url)), shadowOf(f).getNextStartedActivity().getData());
        assertTrue(f.isFinishing());
    }

    @Test
    public void onlineGroupTakesOnlyOnlineFriendsAndNeedsNoRecentGroup() throws Exception {
        home("13800000001", "alice123");
        // Status 0 for Bobby leaves the online group at index 1 empty; status 400 puts him there.
        f.sendBroadcast(new Intent("minifetion.BUDDY_STATUS_CHANGED").putExtra("friend", 10002).putExtra("status", 0));
        idle();
        assertTrue(f.adapter.getChildList(1).isEmpty());
        assertEquals("在线好友", f.adapter.getCord(1).name);
        f.sendBroadcast(new Intent("minifetion.BUDDY_STATUS_CHANGED").putExtra("friend", 10002).putExtra("status", 400));
        idle();
        assertEquals(Arrays.asList(buddy("Bobby")), f.adapter.getChildList(1));

        // An adapter with two groups and no buddies: updateOnline with a buddy at status 400
        // inserts the online group at index 0, and removeOnlineGroup restores A at index 0 with
        // two groups.
        BuddyListAdapter empty = new BuddyListAdapter(f, Arrays.asList(new Cord(1, "A"), new Cord(2, "B")), new ArrayList());
        Buddy b = new Buddy();
        b.status = 400;
        empty.updateOnline(b);
        assertEquals("在线好友", empty.getCord(0).name);
        empty.removeOnlineGroup();
        assertEquals("A", empty.getCord(0).name);
        assertEquals(2, empty.getGroupCount());
    }
}
