/*
 * Sends received SMS messages through FetionService.handleIntent under Robolectric and checks each
 * place they end up: the broadcast to registered receivers, the message notification with id 2,
 * the PopupActivity rows and buttons, and the wake lock with its release alarm. Tests build
 * messages with received and feed them through hand, which drains the main looper and keeps the
 * newest started activity in started. popupFor then builds the popup from that intent. The last
 * test changes Preferences keys and shows that message notifications, wake locks and the status
 * icon (notification id 1) follow those settings.
 */
package com.hy.minifetion.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.minifetion.FetionService;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.sms.SmsMessage;
import com.hy.util.ClearLocksReceiver;
import com.hy.util.WakeLockUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IncomingPipelineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Newest activity intent seen by hand; if a call starts nothing, it keeps the value from the
     * previous call.
     */
    private Intent started;
    /**
     * Read with getNotification(2) for incoming messages and getNotification(1) for the status
     * icon.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        // Drops any lock WakeLockUtil still holds, so isHeld and null checks reflect only the
        // current test.
        WakeLockUtil.releaseWakeLock();
        // no network: typing a reply must not start a login
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The Buddy has id 7 and is attached with setContact, so the popup can show its nickname and
     * the open button can pass it on; the number comes from getNumber after setMobile, and the
     * timestamp is fixed at 1000.
     */
    private SmsMessage received(long id, String text) {
        Buddy friend = new Buddy();
        friend.id = 7;
        friend.nickname = "小明";
        friend.uri = "tel:13800000000";
        friend.setMobile("13800000000");
        SmsMessage sms = new SmsMessage(friend.getNumber(), text, 1000L);
        sms.id = id;
        sms.setContact(friend);
        return sms;
    }

    /**
     * handleIntent is called directly with the same action and "sms" extra a broadcast would
     * carry; idling the main looper runs whatever it posted, such as receiver delivery and
     * activity starts.
     */
    private void hand(SmsMessage sms) {
        Intent intent = new Intent("minifetion.SMS_RECEIVED");
        intent.putExtra("sms", sms);
        FetionService.handleIntent(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every queued start so started ends as the latest one; after two messages only the
        // second start remains.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started = next;
        }
    }

    /**
     * setup runs create, start and resume with the captured intent, so the popup reads the message
     * extra the service attached.
     */
    private PopupActivity popupFor(SmsMessage sms) {
        hand(sms);
        assertEquals(PopupActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PopupActivity.class, started).setup().get();
    }

    /**
     * Index 0 is the first message in R.id.list; later messages follow in arrival order.
     */
    private static View row(PopupActivity popup, int i) {
        return ((LinearLayout) popup.findViewById(R.id.list)).getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void twoMessagesReachReceiverNotificationAndPopup() {
        final List<String> got = new ArrayList<String>();
        // Registered on the same action hand uses, so it records bodies in the order they are
        // delivered.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(((SmsMessage) intent.getSerializableExtra("sms")).getBody());
            }
        }, new IntentFilter("minifetion.SMS_RECEIVED"));
        PopupActivity popup = popupFor(received(1, "你好"));
        // Goes through hand only, so the second message must be appended to the popup that is
        // already open; that is why the list has two children and row 1 holds the newer body.
        hand(received(2, "在吗"));
        assertEquals(Arrays.asList("你好", "在吗"), got);
        assertEquals("在吗", shadowOf(shadowOf(nm).getNotification(2)).getContentText().toString());
        assertEquals(2, ((LinearLayout) popup.findViewById(R.id.list)).getChildCount());
        assertEquals("小明", text(row(popup, 1), R.id.name));
        assertEquals("在吗", text(row(popup, 1), R.id.text));
        // the screen is woken, and the alarm gives the lock back
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNotNull(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // Called directly as if the scheduled alarm had fired; it must release the lock taken for
        // the screen.
        new ClearLocksReceiver().onReceive(app, new Intent());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void popupButtons() {
        SmsMessage first = received(3, "第一条");
        PopupActivity popup = popupFor(first);
        View row = row(popup, 0);
        // Tapping the text reveals the row's expanded area holding the action buttons.
        row.findViewById(R.id.text).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.expanded).getVisibility());

        row.findViewById(R.id.share).performClick();
        // Item 1 of the share dialog starts a chooser whose EXTRA_INTENT carries the body as
        // EXTRA_TEXT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(popup).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("第一条", share.getStringExtra(Intent.EXTRA_TEXT));

        // Opening the chat passes the Buddy as "friend" and closes the popup.
        row.findViewById(R.id.open).performClick();
        Intent open = shadowOf(popup).getNextStartedActivity();
        assertEquals("minifetion.OPEN_CHAT", open.getAction());
        assertEquals(7, ((Buddy) open.getSerializableExtra("friend")).id);
        assertTrue(popup.isFinishing());

        // reply: typing sets the 600 s lock alarm; sending goes to the SMS app and closes
        popup = popupFor(received(4, "第二条"));
        ((TextView) popup.findViewById(R.id.replyInput)).setText("好的");
        // The reply is confirmed with the dialog's positive button; the resulting intent carries
        // the typed text as "sms_body" and the friend's number as "address".
        popup.findViewById(R.id.reply).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sms = shadowOf(popup).getNextStartedActivity();
        assertEquals("好的", sms.getStringExtra("sms_body"));
        assertEquals("13800000000", sms.getStringExtra("address"));
        assertTrue(popup.isFinishing());

        // delete button and long press take rows off; the popup closes when none is left
        popup = popupFor(received(5, "a"));
        hand(received(6, "b"));
        // Deleting row 0 removes "a", so "b" moves up to index 0 and the popup stays open.
        row(popup, 0).findViewById(R.id.delete).performClick();
        assertEquals("b", text(row(popup, 0), R.id.text));
        assertFalse(popup.isFinishing());
        // A long press removes the last row; the finish only shows after the looper is idled.
        row(popup, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isFinishing());

        popup = popupFor(received(7, "c"));
        popup.findViewById(R.id.close).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void settingsSilenceNotifications() {
        // With forbid_mini_notif set, no message notification is posted; with disable_keyguard and
        // screen_on off, no wake lock is created at all, so getLatestWakeLock is null rather than
        // merely released.
        Preferences.put("forbid_mini_notif", Boolean.TRUE);
        Preferences.put("disable_keyguard", Boolean.FALSE);
        Preferences.put("screen_on", Boolean.FALSE);
        hand(received(8, "静音"));
        assertNull(shadowOf(nm).getNotification(2));
        assertNull(ShadowPowerManager.getLatestWakeLock());

        Preferences.put("show_icon", Boolean.FALSE);
        // With show_icon off, status 1 posts no notification 1 but still starts FetionService.
        MiniUtils.broadcastStatus(1);
        assertNull(shadowOf(nm).getNotification(1));
        assertEquals(FetionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Preferences.put("show_icon", Boolean.TRUE);
        // With show_icon on, the same status posts notification 1, whose text ends with the online
        // suffix.
        MiniUtils.broadcastStatus(1);
        assertTrue(shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString().endsWith("(在线)"));
        MiniUtils.cancelNotification(app);
        assertNull(shadowOf(nm).getNotification(1));
    }
}
