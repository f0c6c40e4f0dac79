/*
 * Drives the invite screens as a user would, against the IM service from StandIn: the invite
 * activity with its add-group dialog and contact picker, the friend application that reaches the
 * other account on its next poll, and the accept or reject answer that returns to the inviter.
 * Accounts switch by rewriting account and password in Preferences. pollAndOpen then runs one
 * KeepAliveTask as that account and opens the activity behind the notification it posts. setUp
 * loads two phone contacts, runs AsyncTasks inline and clears the friend store, so each test
 * starts with no friends on the device.
 */
package com.hy.minifetion.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.StandIn;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.ui.ApplyDialog;
import com.hy.minifetion.ui.ApplyResultDialog;
import com.hy.minifetion.ui.ContactPickerActivity;
import com.hy.minifetion.ui.InviteActivity;

import imserver.State;
import phone.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

/** Invite by number and from contacts, friend applications and their answers, against the IM stand-in (StandIn). */
@RunWith(RobolectricTestRunner.class)
public class InviteFlowTest {
    /**
     * The service's account state, which StandIn keeps for the whole sandbox. Tests read groups,
     * buddies and pending applications from it directly, rather than through the app.
     */
    State state;

    @Before
    public void setUp() throws Exception {
        state = StandIn.state();
        // the phone's contacts: Frank's mobile and a number nobody uses
        ContactsProvider.setContacts(Arrays.asList(new String[] {"Frank", "138-0000-0006"}, new String[] {"Nobody", "13900000099"}));
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Preferences.setFetionApi(1);
        Preferences.setMiniOnlineTime(30);
        // AsyncTasks run at once on the calling thread, so a click's network work is done before
        // idle() delivers its results to the UI.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FriendDatabase.getInstance().clearAll(); // one device store, kept across tests
    }

    static void as(String account, String password) {
        Preferences.put("account", account);
        Preferences.put("password", password);
    }

    /**
     * Runs everything posted to the main looper, such as dialog results and list updates.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no alert dialog has been shown yet.
     */
    static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Polls as the current account and opens the activity notification id leads to. */
    static <T extends Activity> T pollAndOpen(int id, Class<T> cls) {
        // One keep-alive round fetches pending notices as the account now in Preferences. In these
        // tests notification 3 leads to ApplyDialog and notification 4 to ApplyResultDialog.
        new KeepAliveTask(FetionApiHolder.instance).run();
        Application app = RuntimeEnvironment.getApplication();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertNotNull("notification " + id, n);
        // The intent saved in the notification's PendingIntent must target cls before the activity
        // is built from it.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Scans every broadcast so far for the list refresh. Accepting an application sends one;
     * rejecting sends none.
     */
    static boolean refreshSent() {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("minifetion.REFRESH_LIST".equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void inviteFromContactsIntoNewGroupThenAcceptAndSeeReply() {
        as("13800000005", "erin123");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();

        // a new group through the add-group dialog
        invite.findViewById(R.id.add_group).performClick();
        // The dialog's view is the name field. OK creates the group on the service as group 1 of
        // account 10005, and the spinner then selects it.
        AlertDialog groupDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(groupDialog).getView()).setText("Mates");
        groupDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Spinner groups = (Spinner) invite.findViewById(R.id.group);
        assertEquals("Mates", groups.getSelectedItem().toString());
        assertEquals("Mates", state.account(10005).groups.get(1).name);

        // both contacts picked in ContactPickerActivity fill the invite list
        invite.findViewById(R.id.pick).performClick();
        Intent pick = shadowOf(invite).getNextStartedActivityForResult().intent;
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // Both rows are picked. The picker's result, fed back to the invite screen, lists the
        // names joined by ", ".
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        picker.findViewById(R.id.ok).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(invite).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Frank, Nobody", text(invite, R.id.selected));

        ((EditText) invite.findViewById(R.id.message)).setText("Hi, Erin here");
        invite.findViewById(R.id.invite).performClick();
        idle();
        String result = dialogText();
        // The batch reports each contact separately: Frank's dashed mobile succeeds, and the
        // unused number fails with the NO_USER description. The selected list is then emptied.
        assertTrue(result, result.contains("1人邀请成功.") && result.contains("1人邀请失败："));
        assertTrue(result, result.contains("Nobody: " + ResultMessages.describeCode(State.NO_USER)));
        assertEquals("", text(invite, R.id.selected));
        // The service keeps Erin's pending buddy in the new group 1 with relation 0. Frank's
        // accept later shows relation 1 on his side.
        State.Buddy asked = state.account(10005).buddies.get(10006);
        assertEquals(1, asked.group);
        assertEquals(0, asked.relation);

        // Frank's poll brings the application; he accepts and Erin is in his list after the refresh
        as("13800000006", "frank123");
        // Accepting records Erin on the service, adds her to the device's friend store and
        // broadcasts the list refresh.
        ApplyDialog apply = pollAndOpen(3, ApplyDialog.class);
        assertTrue(text(apply, R.id.text), text(apply, R.id.text).contains("Hi, Erin here"));
        apply.findViewById(R.id.accept).performClick();
        idle();
        assertTrue(apply.isFinishing());
        assertEquals(1, state.account(10006).buddies.get(10005).relation);
        assertNotNull(FriendDatabase.getInstance().findFriendByUri("sip:900005@" + State.DOMAIN));
        assertTrue(refreshSent());

        // Erin's poll brings the reply
        as("13800000005", "erin123");
        ApplyResultDialog reply = pollAndOpen(4, ApplyResultDialog.class);
        // Erin's OK on the reply adds Frank to her friend store.
        assertEquals("Frank同意了你的添加好友请求", text(reply, R.id.text));
        reply.findViewById(R.id.ok).performClick();
        idle();
        assertTrue(reply.isFinishing());
        assertNotNull(FriendDatabase.getInstance().findFriendByUri("sip:900006@" + State.DOMAIN));
    }

    @Test
    public void emptyNumberIsRefusedAndRejectionShowsAsRejected() {
        as("13800000007", "gina123");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        invite.findViewById(R.id.invite).performClick();
        idle();
        // An empty number is refused before any request goes out, so Frank has no application.
        assertEquals("请输入手机号或飞信号", dialogText());
        assertTrue(state.account(10006).applications.isEmpty());

        ((EditText) invite.findViewById(R.id.number)).setText("900006");
        invite.findViewById(R.id.pick).performClick(); // the picker closed with none picked keeps the number
        Intent pick = shadowOf(invite).getNextStartedActivityForResult().intent;
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, pick).setup().get();
        picker.findViewById(R.id.ok).performClick();
        shadowOf(invite).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The number 900006 reaches account 10006, Frank.
        assertEquals("900006", text(invite, R.id.number));
        invite.findViewById(R.id.invite).performClick();
        idle();
        assertEquals("请求已发送，请等待对方回应", dialogText());

        as("13800000006", "frank123");
        // Rejecting leaves Gina without Frank and sends no refresh. Her next poll shows the
        // rejection text instead.
        pollAndOpen(3, ApplyDialog.class).findViewById(R.id.reject).performClick();
        idle();
        assertNull(state.account(10007).buddies.get(10006));
        assertFalse(refreshSent());

        as("13800000007", "gina123");
        ApplyResultDialog reply = pollAndOpen(4, ApplyResultDialog.class);
        assertEquals("Frank拒绝了你的添加好友请求", text(reply, R.id.text));
    }

    @Test
    public void pendingApplicationReachesItsAccountAtLogin() {
        as("13800000003", "carol123");
        // Carol's application from Dave is already pending on the service when she signs in. The
        // first poll after relogin delivers it.
        assertEquals(200, FetionApiHolder.instance.relogin(null)); // the login screen's sign-in; the polls then keep her online
        ApplyDialog apply = pollAndOpen(3, ApplyDialog.class);
        assertTrue(text(apply, R.id.text), text(apply, R.id.text).contains("Hi Carol, this is Dave"));
        apply.findViewById(R.id.accept).performClick();
        idle();
        assertEquals(1, state.account(10003).buddies.get(10004).relation);
        // Accepting also removes the application from the service.
        assertTrue(state.account(10003).applications.isEmpty());
    }
}
