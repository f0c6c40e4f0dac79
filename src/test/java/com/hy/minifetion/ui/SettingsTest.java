package com.hy.minifetion.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.hy.minifetion.data.DownloadDialog;
import com.hy.minifetion.data.ExportMessagesTask;
import com.hy.minifetion.data.MessageDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState("mounted");
		// AsyncTask work runs inside execute(); its onPostExecute waits for the looper
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long count() {
		return DatabaseUtils.queryNumEntries(MessageDatabase.db, "message");
	}

	@Test
	public void appStoreExportClearRestoreOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MessageDatabase store = new MessageDatabase();
		MessageDatabase.db.delete("message", null, null);
		store.insertReceived("13800000002", "hi <there> & \"you\"", 1000L, false);
		store.insertSent("13800000002", "back", 0, 0);
		new ExportMessagesTask(store, activity).execute(new Void[0]);
		idle();
		File[] files = ExportMessagesTask.backupDir().listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("fetion-\\d{14}\\.xml"));

		MessageDatabase.db.delete("message", null, null);
		for (int i = 0; i < 2; i++) {
			new DownloadDialog(store, activity, files[0]).execute(new Void[0]);
			idle();
			assertEquals(2, count());
		}
		assertEquals(1, DatabaseUtils.longForQuery(MessageDatabase.db,
				"select count(*) from message where body=? and type=1 and read=0", new String[] { "hi <there> & \"you\"" }));
	}
}
