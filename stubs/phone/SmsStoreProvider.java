/*
 * Stand-in for the phone's own SMS store (the system Telephony provider, authorities "sms" and
 * "mms-sms"), which Robolectric does not have. It keeps real rows in an in-memory database and
 * answers what sms.SmsProvider uses: content://sms (insert, query, update, delete; a LIMIT may ride
 * in the sort order as on a phone), content://sms/inbox (type 1 rows) and
 * content://mms-sms/threadID?recipient=... (the thread id of those addresses, made on first use).
 * setWritable(false) makes it refuse inserts (null uri), as a phone does for an app that is not the
 * default SMS app. Tests register it once per authority: Robolectric.setupContentProvider(
 * SmsStoreProvider.class, "sms") and, for thread ids, the same with "mms-sms".
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class SmsStoreProvider extends ContentProvider {
	private static volatile boolean writable = true;
	private SQLiteDatabase db;

	public static void setWritable(boolean canWrite) {
		writable = canWrite;
	}

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
						+ " body TEXT, date INTEGER, date_sent INTEGER DEFAULT 0, type INTEGER, status INTEGER DEFAULT -1,"
						+ " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, protocol INTEGER DEFAULT 0)");
				d.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipients TEXT UNIQUE)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int o, int n) {
			}
		}.getWritableDatabase();
		return true;
	}

	private boolean isInbox(Uri uri) {
		return "inbox".equals(uri.getLastPathSegment());
	}

	private String where(Uri uri, String selection) {
		if (!isInbox(uri)) {
			return selection;
		}
		return TextUtils.isEmpty(selection) ? "type=1" : "type=1 and (" + selection + ")";
	}

	private synchronized long threadId(List<String> recipients) {
		String key = TextUtils.join(";", recipients);
		Cursor c = db.query("threads", new String[] { "_id" }, "recipients=?", new String[] { key }, null, null, null);
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put("recipients", key);
		return db.insert("threads", null, v);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if ("mms-sms".equals(uri.getAuthority())) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			c.addRow(new Object[] { Long.valueOf(threadId(uri.getQueryParameters("recipient"))) });
			return c;
		}
		return db.query("sms", projection, where(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!writable) {
			return null;
		}
		ContentValues v = new ContentValues(values);
		if (isInbox(uri)) {
			v.put("type", Integer.valueOf(1));
		}
		if (!v.containsKey("thread_id") && v.getAsString("address") != null) {
			v.put("thread_id", Long.valueOf(threadId(Arrays.asList(v.getAsString("address")))));
		}
		long id = db.insert("sms", null, v);
		return id < 0 ? null : ContentUris.withAppendedId(Uri.parse("content://sms"), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("sms", values, where(uri, selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("sms", where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
