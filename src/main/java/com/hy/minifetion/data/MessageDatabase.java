package com.hy.minifetion.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.sms.SmsChangeNotifier;
import com.hy.minifetion.sms.SmsDao;
import com.hy.minifetion.sms.SmsMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own message store (table "message"), used when the phone's SMS store is not. Its
 * columns and meanings follow the phone's store: type 1 received, 2 sent; read 0 unread.
 */
public final class MessageDatabase implements SmsDao {
	public static SQLiteDatabase db;

	/**
	 * Opens the shared handle if it is not open yet.
	 */
	public MessageDatabase() {
		if (db == null || !db.isOpen()) {
			db = new Helper(MiniApp.getContext()).getWritableDatabase();
		}
	}

	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "messages.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER DEFAULT 0,"
					+ " address TEXT, body TEXT, date INTEGER, date_sent INTEGER DEFAULT 0, type INTEGER,"
					+ " status INTEGER DEFAULT 0, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, protocol INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public int deleteById(long smsId) {
		int count = db.delete("message", "_id=?", new String[] { Long.toString(smsId) });
		SmsChangeNotifier.notifyChanged();
		return count;
	}

	/**
	 * Matches the address suffix, as getMessages does.
	 */
	public int deleteByAddress(String address) {
		int count = db.delete("message", "address like ?", new String[] { "%" + address });
		SmsChangeNotifier.notifyChanged();
		return count;
	}

	/**
	 * The list holds Long message ids.
	 */
	public int deleteByIds(List ids) {
		int count = 0;
		for (Object id : ids) {
			count += db.delete("message", "_id=?", new String[] { id.toString() });
		}
		SmsChangeNotifier.notifyChanged();
		return count;
	}

	public long insertSent(String address, String content, int status, long threadId) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", content);
		values.put("read", Integer.valueOf(1));
		values.put("status", Integer.valueOf(status));
		values.put("type", Integer.valueOf(2));
		values.put("date", Long.valueOf(System.currentTimeMillis()));
		if (threadId > 0) {
			values.put("thread_id", Long.valueOf(threadId));
		}
		return db.insert("message", null, values);
	}

	public long insertReceived(String mobile, String content, long sendDate, boolean secondaryName) {
		ContentValues values = new ContentValues();
		values.put("address", mobile);
		values.put("body", content);
		values.put("read", Integer.valueOf(0));
		values.put("status", Integer.valueOf(secondaryName ? -1 : 0));
		values.put("type", Integer.valueOf(1));
		values.put("date", Long.valueOf(System.currentTimeMillis()));
		values.put("date_sent", Long.valueOf(sendDate));
		return db.insert("message", null, values);
	}

	/**
	 * At most size messages whose address ends with mobile, skipping the offset newest; oldest
	 * first.
	 */
	public List getMessages(String mobile, int offset, int size) {
		ArrayList messages = new ArrayList(size);
		// The rows are named after the friend, as SmsProvider.getMessages does.
		Buddy buddy = FriendDatabase.getInstance().findFriendByMobileOrFetionNo(mobile);
		String friendName = buddy != null ? buddy.getDisplayName() : mobile;
		String[] columns = { "address", "body", "date", "type", "_id", "status", "date_sent" };
		Cursor cursor = db.query("message", columns, "address like ?", new String[] { "%" + mobile }, null, null,
				Preferences.getMsgOrder() + " DESC", offset + "," + size);
		for (cursor.moveToLast(); !cursor.isBeforeFirst(); cursor.moveToPrevious()) {
			SmsMessage message = new SmsMessage();
			message.address = cursor.getString(0);
			message.body = cursor.getString(1);
			message.date = cursor.getLong(2);
			message.type = cursor.getInt(3);
			message.id = cursor.getLong(4);
			message.status = cursor.getInt(5);
			if (message.type == 1) {
				message.displayName = friendName;
				message.sentDate = cursor.getLong(6);
			} else {
				message.displayName = "我";
			}
			if (buddy != null) {
				message.threadId = buddy.id;
				message.contact = buddy;
			}
			messages.add(message);
		}
		cursor.close();
		return messages;
	}

	/**
	 * A status of 0 or below (sent) also stamps date_sent.
	 */
	public void updateStatus(long smsId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", Integer.valueOf(status));
		if (status <= 0) {
			values.put("date_sent", Long.valueOf(System.currentTimeMillis()));
		}
		db.update("message", values, "_id=?", new String[] { Long.toString(smsId) });
	}

	public int markReadById(long smsId) {
		ContentValues values = new ContentValues();
		values.put("read", Integer.valueOf(1));
		values.put("seen", Integer.valueOf(1));
		return db.update("message", values, "_id=? and type=1", new String[] { Long.toString(smsId) });
	}

	public int markReadByAddress(String mobile) {
		ContentValues values = new ContentValues();
		values.put("read", Integer.valueOf(1));
		values.put("seen", Integer.valueOf(1));
		return db.update("message", values, "address=? and read=0 and type=1", new String[] { mobile });
	}

	public int countUnread(String address) {
		Cursor cursor = db.query("message", new String[] { "_id" }, "address=? and read=0 and type=1",
				new String[] { address }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * The row with the highest _id; as in the phone's store, status carries the read flag here.
	 */
	public SmsMessage getLatestMessage(String mobile) {
		SmsMessage message = null;
		Cursor cursor = db.query("message", new String[] { "_id", "address", "body", "date", "type", "read" },
				"address=?", new String[] { mobile }, null, null, "_id desc", "1");
		if (cursor.moveToNext()) {
			message = new SmsMessage();
			message.id = cursor.getLong(0);
			message.address = cursor.getString(1);
			message.body = cursor.getString(2);
			message.date = cursor.getLong(3);
			message.type = cursor.getInt(4);
			message.status = cursor.getInt(5);
		}
		cursor.close();
		return message;
	}
}
