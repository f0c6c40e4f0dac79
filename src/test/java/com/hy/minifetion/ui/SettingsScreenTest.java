/*
 * Drives the MainPreferences screen by tapping preferences by key and answering their dialogs,
 * then checks the effects elsewhere. The tests cover friend-list numbers and chat font size,
 * backup and restore for both the app's message table and the phone SMS provider, wiping all data,
 * switching API with logout, and the about screen's update check. setUp mounts external storage,
 * makes AsyncTask background work run synchronously, fetches the server from StandIn.server() and
 * builds the screen. tap, ok and pick each idle the main looper afterwards. ok and pick act on the
 * latest dialog, so they must follow the tap that opened it.
 */
package com.hy.minifetion.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.app.Activity.RESULT_OK;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.hy.minifetion.StandIn;
import com.hy.minifetion.MiniApp;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.sms.SmsMessage;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.ExportMessagesTask;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.data.MessageDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Executor;

import imserver.ImServer;
import phone.SmsStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	/**
	 * Reassigned in every setUp; tests use its port, account state and version properties.
	 */
	static ImServer server;
	MainPreferences screen;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState("mounted");
		// AsyncTask work runs inside execute(); its onPostExecute waits for the looper
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		server = StandIn.server();
		screen = Robolectric.buildActivity(MainPreferences.class).setup().get();
	}

	private void tap(String key) {
		// Passes the preference screen as a real tap would, so the preference's click handling and
		// any dialog it opens run.
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
		idle();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showNumberAndFontSizeAreFollowedByTheLists() {
		Buddy gina = new Buddy();
		gina.id = 7;
		gina.uri = "sip:900007@fetion.com.cn";
		gina.mobile = "13800000007";
		gina.nickname = "Gina";
		FriendDatabase.getInstance().saveFriend(gina);
		FriendListActivity home = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		assertEquals("", numbersShown(home));
		tap("show_number");
		tap("font_size");
		// Item 3 is the fourth size choice; the chat below expects it to be 24 sp.
		pick(3);
		// back on the home screen (request 2) the list shows numbers; a chat opened now uses the new size
		home.onActivityResult(2, RESULT_OK, null);
		assertEquals("13800000007", numbersShown(home));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("numbers", "13800000007")).setup().get();
		chat.messageAdapter.appendAll(Arrays.asList(new SmsMessage("13800000007", "hi", 1L)));
		TextView content = (TextView) chat.messageAdapter.getView(0, null, chat.messageListView).findViewById(R.id.content);
		// Dividing the pixel size by scaledDensity converts it back to sp for the comparison.
		assertEquals(24f, content.getTextSize() / content.getResources().getDisplayMetrics().scaledDensity, 0.01f);
	}

	/**
	 * Concatenates the number text of every child row in every group, so "" means no numbers are
	 * shown; with one friend the result is that friend's number.
	 */
	private static String numbersShown(FriendListActivity home) {
		String shown = "";
		for (int g = 0; g < home.adapter.getGroupCount(); g++) {
			for (int c = 0; c < home.adapter.getChildrenCount(g); c++) {
				shown += ((TextView) home.adapter.getChildView(g, c, false, null, home.listView).findViewById(R.id.number)).getText();
			}
		}
		return shown;
	}

	private static long count(String table) {
		return table == null ? DatabaseUtils.queryNumEntries(MessageDatabase.db, "message")
				: RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms"), null, null,
						null, null).getCount();
	}

	/** export, clear, restore twice: the messages come back once. */
	private void roundTrip(String store, String export, String restore, String clear) {
		tap(export);
		ok();
		String[] files = ExportMessagesTask.backupDir().list();
		// Export must write exactly one file, so pick(0) below selects that backup.
		assertEquals(1, files.length);
		if (clear != null) {
			tap(clear);
			ok();
		} else {
			// With no clear preference, the phone store is emptied through the resolver instead.
			RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse("content://sms"), null, null);
		}
		assertEquals(0, count(store));
		for (int i = 0; i < 2; i++) {
			tap(restore);
			pick(0);
			ok();
			// The count stays at 2 after the second restore, so restoring the same backup does not
			// insert duplicates.
			assertEquals(2, count(store));
		}
	}

	@Test
	public void appStoreBackupRestoresOnce() {
		MessageDatabase db = new MessageDatabase();
		// Empties the table first so the count starts from exactly the two rows inserted below;
		// the body holds <, >, & and quotes that the backup has to carry through.
		MessageDatabase.db.delete("message", null, null);
		db.insertReceived("13800000002", "hi <there> & \"you\"", 1000L, false);
		db.insertSent("13800000002", "back", 0, 0);
		roundTrip(null, "export_message", "restore_message", "clear_sms");
	}

	@Test
	public void phoneStoreBackupRestoresOnce() {
		Robolectric.setupContentProvider(SmsStoreProvider.class, "sms");
		for (int type = 1; type <= 2; type++) {
			ContentValues v = new ContentValues();
			v.put("address", "13800000003");
			v.put("body", "sms " + type);
			v.put("date", Long.valueOf(5000L + type));
			v.put("type", Integer.valueOf(type));
			RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), v);
		}
		roundTrip("sms", "export_sms", "restore_sms", null);
		assertTrue(ExportMessagesTask.backupDir().list()[0].startsWith("sms-"));
	}

	@Test
	public void clearAllDataLogsOutAndWipes() throws Exception {
		Preferences.setFetionApi(1);
		Preferences.setMiniOnlineTime(5);
		Preferences.put("api_host", "http://127.0.0.1:" + server.getPort() + "/fetion");
		Preferences.put("account", "13800000001");
		Preferences.put("password", "alice123");
		// A status of 200 means the login to the local server succeeded, so clearing has a live
		// session to end.
		assertEquals(200, MiniApp.getClient().ensureLoggedIn(null));
		assertTrue(server.getState().isOnline(server.getState().find("13800000001")));
		new File(screen.getFilesDir(), "1.png").createNewFile();

		// Confirming must log the account out, empty the preferences and the files directory,
		// start LoginActivity and finish the screen.
		tap("clear_all");
		ok();
		assertFalse(server.getState().isOnline(server.getState().find("13800000001")));
		assertEquals(0, Preferences.getPrefs().getAll().size());
		assertEquals(0, screen.getFilesDir().list().length);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void switchApiAndRestartLogTheClientOut() throws Exception {
		imserver.State.Account alice = server.getState().find("13800000001");
		Preferences.setFetionApi(0);
		Preferences.setMiniOnlineTime(5);
		Preferences.put("account", "13800000001");
		Preferences.put("password", "alice123");
		// Starts on API 0; the first confirmed switch must flip to API 1 and log out.
		assertEquals(200, MiniApp.getClient().relogin(null));
		tap("switch_api");
		ok();
		// waitFor polls because the logout is observed on the server asynchronously.
		StandIn.waitFor(() -> Preferences.isFetionApi() && !server.getState().isOnline(alice));
		assertEquals(200, MiniApp.getClient().ensureLoggedIn(null));

		tap("switch_api");
		// Declining the second switch still logs out; it restarts LoginActivity with
		// FLAG_ACTIVITY_CLEAR_TASK and finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StandIn.waitFor(() -> !server.getState().isOnline(alice));
		Intent start = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aboutShowsVersionAndOffersANewerOne() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		android.view.View page = (android.view.View) ((AboutPagerAdapter) about.pager.getAdapter()).pages.get(0);
		assertEquals("版本: 1.0", ((TextView) page.findViewById(R.id.app_version)).getText().toString());

		// A higher versionCode on the server makes the check offer an update titled with the new
		// versionName.
		server.getVersion().setProperty("versionCode", "2");
		server.getVersion().setProperty("versionName", "2.0");
		about.findViewById(R.id.btnCheckUpdate).performClick();
		idle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本 2.0", shadowOf(offer).getTitle().toString());
		assertEquals(android.graphics.Color.WHITE, ((TextView) offer.findViewById(R.id.text)).getCurrentTextColor());

		// An equal versionCode gives the up-to-date toast, followed by a later "Succeed" toast.
		server.getVersion().setProperty("versionCode", "1");
		about.findViewById(R.id.btnCheckUpdate).performClick();
		idle();
		assertTrue(ShadowToast.showedToast("您使用的是最新版本"));
		assertEquals("Succeed", ShadowToast.getTextOfLatestToast());
	}
}
