/*
 * Robolectric tests of the app shell that need no IM service: the app's own message store, the
 * alarm that repeats a task, the friend database read back into the grouped list adapter, and the
 * switch from the phone's SMS provider to the app's own store when a write is refused. Each test
 * that touches messages first sets the store choice in Preferences, then asks
 * MiniApp.getMessageStore for the store. The last test shows that getMessageStore follows that
 * choice, and that a refused write turns the choice back off.
 */
package com.hy.minifetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.Cord;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.data.MessageDatabase;
import com.hy.minifetion.sms.SmsDao;
import com.hy.minifetion.sms.SmsMessage;
import com.hy.minifetion.sms.SmsProvider;
import com.hy.minifetion.ui.BuddyListAdapter;
import com.hy.util.AlarmReceiver;
import com.hy.util.BackgroundExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import phone.SmsStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	@Test
	public void appOwnStoreKeepsConversation() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MiniApp);
		assertEquals(app.getString(R.string.app_name), app.getPackageManager().getApplicationLabel(app.getApplicationInfo()));

		// false selects MessageDatabase, as the last test checks. Ordering by _id makes
		// getMessages list rows in insertion order, so the received "hello" comes before the sent
		// reply.
		Preferences.setMessageStore(false);
		Preferences.put("msg_order", "_id");
		SmsDao store = MiniApp.getMessageStore();
		String peer = "13800000001";
		long in = store.insertReceived(peer, "hello", 1000L, false);
		// The sent row is read back with type 2. It never counts as unread: countUnread is 1, from
		// "hello" alone, and markReadById(out) changes no row.
		long out = store.insertSent(peer, "hi back", 0, 0);
		store.insertReceived("13900000002", "other", 2000L, false);

		// Only the peer's two rows come back; the third row, to another number, stays out. With
		// offset 1 and limit 10, one row is left.
		List list = store.getMessages(peer, 0, 10);
		assertEquals(2, list.size());
		assertEquals("hello", ((SmsMessage) list.get(0)).body);
		assertEquals(1000L, ((SmsMessage) list.get(0)).sentDate);
		assertEquals("hi back", ((SmsMessage) list.get(1)).body);
		assertEquals(2, ((SmsMessage) list.get(1)).type);
		assertEquals(1, store.getMessages(peer, 1, 10).size());

		assertEquals(1, store.countUnread(peer));
		assertEquals(out, store.getLatestMessage(peer).id);
		// markReadById returns the number of rows it changed: 0 for the already-read sent message,
		// 1 for the unread received one.
		assertEquals(0, store.markReadById(out));
		assertEquals(1, store.markReadById(in));
		assertEquals(0, store.countUnread(peer));

		// Each delete returns its row count. deleteByAddress removes only the peer's rows, so the
		// other number's message is still there at the end.
		assertEquals(1, store.deleteById(out));
		assertEquals(1, store.deleteByIds(Arrays.asList(Long.valueOf(in))));
		store.insertSent(peer, "again", 0, 0);
		assertEquals(1, store.deleteByAddress(peer));
		assertNull(store.getLatestMessage(peer));
		assertEquals(1, store.getMessages("13900000002", 0, 10).size());
	}

	@Test
	public void alarmRunsTaskUntilCancelled() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		final CountDownLatch ran = new CountDownLatch(1);
		final AtomicInteger runs = new AtomicInteger();
		// The task is registered as a repeating alarm with the given interval. It is keyed by the
		// action string, which cancel uses later.
		AlarmReceiver.schedule(new Runnable() {
			public void run() {
				runs.incrementAndGet();
				ran.countDown();
			}
		}, 60000, "TEST_KEEP_ONLINE");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(60000, alarm.getIntervalMs());
		// Sending the PendingIntent by hand and idling the main looper delivers it to the
		// receiver, which runs the task. The latch waits because the task may finish on another
		// thread.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ran.await(5, TimeUnit.SECONDS));

		AlarmReceiver.cancel("TEST_KEEP_ONLINE");
		assertNull(alarms.getNextScheduledAlarm());
		// After cancel, the same action delivered straight to a new receiver does not run the task
		// again. The marker task is awaited on BackgroundExecutor before runs is checked, and runs
		// must still be 1.
		new AlarmReceiver().onReceive(app, new Intent("TEST_KEEP_ONLINE"));
		final CountDownLatch marker = new CountDownLatch(1);
		BackgroundExecutor.execute(new Runnable() {
			public void run() {
				marker.countDown();
			}
		});
		assertTrue(marker.await(5, TimeUnit.SECONDS));
		assertEquals(1, runs.get());
	}

	@Test
	public void friendsReadBackGroupedAndSorted() {
		FriendDatabase db = FriendDatabase.getInstance();
		db.clearAll();
		String[][] rows = { { "11", "Zhou", "zhou", "1" }, { "12", "An", "an", "1" }, { "13", "Ma", "ma", "2" },
				{ "14", "Li", "li", "" } };
		// The same four rows are saved twice, under versions 1 and 2. deleteFriendsOlderThan
		// removes nothing either time, because every row carries the current version. The second
		// pass replaces the rows rather than adding to them, so 4 friends remain.
		for (int version = 1; version <= 2; version++) {
			db.saveCord(new Cord(2, "Work"));
			db.saveCord(new Cord(1, "Family"));
			for (String[] r : rows) {
				Buddy b = new Buddy();
				b.id = Integer.parseInt(r[0]);
				b.nickname = r[1];
				b.pinyin = r[2];
				b.groupId = r[3];
				b.uri = "sip:9" + r[0] + "@fetion.com.cn";
				b.version = version;
				db.saveFriend(b);
			}
			assertEquals(0, db.deleteFriendsOlderThan(version));
		}
		assertEquals(4, db.getAllFriends().size());
		BuddyListAdapter adapter = new BuddyListAdapter(RuntimeEnvironment.getApplication(), db.getAllCords(),
				db.getAllFriends());
		StringBuilder shown = new StringBuilder();
		// Expected order: the recent-contacts group first (empty here), then Family before Work
		// although Work was saved first, with An before Zhou inside Family, then the ungrouped
		// list holding Li last.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			shown.append(adapter.getCord(g).name).append(':');
			for (Object b : adapter.getChildList(g)) {
				shown.append(((Buddy) b).getDisplayName()).append(' ');
			}
		}
		assertEquals("最近联系人:Family:An Zhou Work:Ma 未分组:Li ", shown.toString());
	}

	@Test
	public void refusedWriteLandsInAppStore() {
		// SmsStoreProvider is registered under the sms authority, so the SmsProvider chosen below
		// reads and writes through it.
		Robolectric.setupContentProvider(SmsStoreProvider.class, "sms");
		Preferences.setMessageStore(true);
		String peer = "13800000009";
		SmsDao phone = MiniApp.getMessageStore();
		assertTrue(phone instanceof SmsProvider);
		long kept = phone.insertReceived(peer, "on the phone", 1000L, false);
		assertEquals(kept, phone.getLatestMessage(peer).id);

		// With writes refused, one failing insert turns the message_store preference off and keeps
		// the message in MessageDatabase instead. The same happens to a sent message after the
		// preference is set back on. The finally restores writability for later tests in the
		// sandbox.
		SmsStoreProvider.setWritable(false);
		try {
			phone.insertReceived(peer, "refused in", 2000L, false);
			assertFalse(Preferences.isMessageStore());
			SmsDao own = MiniApp.getMessageStore();
			assertTrue(own instanceof MessageDatabase);
			assertEquals("refused in", own.getLatestMessage(peer).body);

			Preferences.setMessageStore(true);
			long out = MiniApp.getMessageStore().insertSent(peer, "refused out", 0, 0);
			assertFalse(Preferences.isMessageStore());
			assertEquals(out, MiniApp.getMessageStore().getLatestMessage(peer).id);
			// The message stored before writes were refused stays the latest one on the phone
			// store.
			assertEquals("on the phone", phone.getLatestMessage(peer).body);
		} finally {
			SmsStoreProvider.setWritable(true);
		}
	}
}
