package com.hy.minifetion.sms;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.data.MessageDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SmsDao over the system SMS content provider. When the provider refuses an insert, the message
 * store preference is switched off and the app's MessageDatabase takes the message.
 */
public final class SmsProvider implements SmsDao {
	public static final Uri smsUri = Uri.parse("content://sms");
	public static final Uri inboxUri = Uri.withAppendedPath(smsUri, "inbox");
	public static final Uri mmsSmsUri = Uri.parse("content://mms-sms/");
	public static final Uri threadIdUri = Uri.withAppendedPath(mmsSmsUri, "threadID");
	public static final Uri conversationsUri = Uri.withAppendedPath(mmsSmsUri, "conversations");

	public static long lookupThreadId(String[] addresses) {
		long threadId = 0L;

		if (addresses != null) {
			Uri.Builder builder = SmsProvider.threadIdUri.buildUpon();
			for (String str : addresses) {
				builder.appendQueryParameter("recipient", str);
			}
			Uri uri = builder.build();
			ContentResolver contentResolver = MiniApp.getContext().getContentResolver();
			String strings[] = new String[] { "_id" };
			Cursor cursor = contentResolver.query(uri, strings, null,
					null, null);
			if (cursor != null) {
				threadId = 0L;
				if (cursor.moveToFirst()) {
					threadId = cursor.getLong(0);
				}
				cursor.close();
			}
		}
		return threadId;
	}

	private static long lookupThreadIdFor(String mobile) {
		return lookupThreadId(new String[] { mobile });
	}

	public final int deleteById(long smsId) {
		ContentResolver contentResolver = MiniApp.getContext().getContentResolver();
		int count = 0;
		try {
			// The long id is concatenated straight into the clause, for example _id=42.
			String where = "_id=" + smsId;
			count = contentResolver.delete(smsUri, where, null);
			SmsChangeNotifier.notifyChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return count;
	}

	public final int deleteByAddress(String address) {
		// Deletes by conversation first: the number is resolved to its thread id, and every row of
		// that thread is removed. This first delete is not wrapped in a try.
		long threadId = lookupThreadIdFor(address);
		ContentResolver resolver = MiniApp.getContext().getContentResolver();
		String where = "thread_id=" + threadId;
		int count = resolver.delete(SmsProvider.smsUri, where, null);
		SmsChangeNotifier.notifyChanged();
		// nothing matched the thread: fall back to matching the address suffix
		if (count == 0) {
			ContentResolver contentResolver = MiniApp.getContext().getContentResolver();
			try {
				// The leading % makes this a suffix match, so address 12345 also deletes rows
				// stored as 0012345. Failures here are swallowed and the count stays 0.
				String newWhere = "address like ?";
				String[] newSelectionArgs = { "%" + address };
				count = contentResolver.delete(smsUri, newWhere, newSelectionArgs);
				SmsChangeNotifier.notifyChanged();
			} catch (Exception ex) {
			}
		}
		return count;
	}

	public final int deleteByIds(List ids) {
		int count = 0;
		// The early return matters. On an empty list, removing the trailing comma below would run
		// on an empty buffer and throw.
		if (ids.isEmpty()) {
			return count;
		}
		StringBuffer buffer = new StringBuffer();
		Iterator iterator = ids.iterator();
		while (iterator.hasNext()) {
			buffer.append(Long.toString(((Long) iterator.next()).longValue())).append(",");
		}

		// Example: ids 3, 7 and 9 build 3,7,9, and dropping the last character gives _id in
		// (3,7,9).
		int start = buffer.length() - 1;
		buffer.deleteCharAt(start);
		ContentResolver contentResolver = MiniApp.getContext().getContentResolver();
		try {
			String where = "_id in (" + buffer + ")";
			count = contentResolver.delete(smsUri, where, null);
			SmsChangeNotifier.notifyChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return count;
	}

	/**
	 * Stores an outgoing row (type 2, already read) stamped with the current time. thread_id is
	 * only written when it is positive.
	 */
	public final long insertSent(String address, String content, int status, long threadId) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", content);
		values.put("read", Integer.valueOf(1));
		values.put("status", Integer.valueOf(status));
		values.put("type", Integer.valueOf(2));
		values.put("protocol", Integer.valueOf(0));
		values.put("date", Long.valueOf(System.currentTimeMillis()));
		if (threadId > 0) {
			values.put("thread_id", Long.valueOf(threadId));
		}
		ContentResolver contentResolver = MiniApp.getContext().getContentResolver();
		long id = -1;
		try {
			Uri uri = contentResolver.insert(smsUri, values);
			// A null uri makes parseId throw, which lands in the catch and leaves id at -1.
			id = ContentUris.parseId(uri);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// the system provider refused the message: use the app's own store
		if (id <= 0) {
			// The preference is switched off before the fallback insert, and the returned id then
			// comes from MessageDatabase.
			Preferences.setMessageStore(false);
			id = new MessageDatabase().insertSent(address, content, status, threadId);
		}
		return id;
	}

	public final long insertReceived(String mobile, String content, long sendDate, boolean secondaryName) {
		// secondaryName maps to status -1, otherwise 0. The row is stored unread as type 1.
		int status = secondaryName ? -1 : 0;

		ContentValues values = new ContentValues();
		values.put("address", mobile);
		values.put("body", content);
		values.put("read", Integer.valueOf(0));
		values.put("status", Integer.valueOf(status));
		values.put("type", Integer.valueOf(1));
		values.put("protocol", Integer.valueOf(0));
		// On API 14 and later, date is the local arrival time and date_sent the given send time.
		// Older versions store the send time as date.
		if (Build.VERSION.SDK_INT >= 14) {
			values.put("date", Long.valueOf(System.currentTimeMillis()));
			values.put("date_sent", Long.valueOf(sendDate));
		} else {
			values.put("date", Long.valueOf(sendDate));
		}

		// The thread id is looked up explicitly only when Preferences.isRemovePrefix() is true.
		if (Preferences.isRemovePrefix()) {
			values.put("thread_id", Long.valueOf(lookupThreadIdFor(mobile)));
		}
		long id = -1;
		ContentResolver contentResolver = MiniApp.getContext().getContentResolver();
		try {
			Uri uri = contentResolver.insert(SmsProvider.smsUri, values);
			if (uri != null) {
				id = ContentUris.parseId(uri);
			} else {
				// retry without the column some providers do not know
				values.remove("date_sent");
				// If this retry also returns null, parseId throws and the MessageDatabase fallback
				// below takes over.
				uri = contentResolver.insert(SmsProvider.smsUri, values);
				id = ContentUris.parseId(uri);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (id <= 0) {
			Preferences.setMessageStore(false);
			id = new MessageDatabase().insertReceived(mobile, content, sendDate, secondaryName);
		}
		return id;
	}

	/**
	 * Returns one page of a conversation, oldest first, counting every row whose address ends with
	 * mobile. An empty mobile returns an empty list without querying.
	 */
	public final List getMessages(String mobile, int offset, int size) {
		ArrayList messages = new ArrayList(size);
		if (!TextUtils.isEmpty(mobile)) {
			String projection[];
			if (Build.VERSION.SDK_INT >= 14) {
				String str1[] = {
						"address", "body", "date", "type", "_id", "status", "date_sent"
				};
				projection = str1;
			} else {
				String str2[] = {
						"address", "body", "date", "type", "_id", "status"
				};
				projection = str2;
			}
			String selection = "address like ? ";
			String selectionArgs[] = {
					"%" + mobile
			};

			// The LIMIT rides inside the sort-order argument. With offset 20 and size 20, the
			// string is the getMsgOrder column followed by DESC LIMIT 20,20. An offset of 0 gives
			// DESC LIMIT 20.
			String order = (new StringBuilder()).append(Preferences.getMsgOrder()).append(" DESC").toString();
			String limit;
			if (offset > 0) {
				limit = (new StringBuilder()).append(order).append(" LIMIT ").append(offset).append(",").append(size).toString();
			} else {
				limit = (new StringBuilder()).append(order).append(" LIMIT ").append(size).toString();
			}

			// The friend is looked up once per page. Received rows share its display name, or the
			// number itself when no friend is found, and every row gets it as contact.
			Buddy buddy = FriendDatabase.getInstance().findFriendByMobileOrFetionNo(mobile);
			String friendName = buddy != null ? buddy.getDisplayName() : mobile;
			Cursor cursor = null;
			try {
				ContentResolver contentResolver = MiniApp.getContext().getContentResolver();
				Uri uri = SmsProvider.smsUri;
				cursor = contentResolver.query(uri, projection, selection, selectionArgs, limit);
				if (cursor != null) {
					// rows come newest first; walk backwards to build the list in chronological order
					for (cursor.moveToLast(); !cursor.isBeforeFirst(); cursor.moveToPrevious()) {
						// Columns are read by fixed index in projection order. Index 6 exists only
						// on API 14 and later, which is why sentDate is read under the same
						// version check.
						String from = cursor.getString(0);
						String content = cursor.getString(1);
						long date = cursor.getLong(2);
						int type = cursor.getInt(3);
						long id = cursor.getLong(4);
						int status = cursor.getInt(5);

						SmsMessage message = new SmsMessage();
						message.address = from;
						message.body = content;
						message.date = date;
						message.type = type;
						message.id = id;
						message.status = status;
						if (type == 1) {
							message.displayName = friendName;
							if (Build.VERSION.SDK_INT >= 14) {
								message.sentDate = cursor.getLong(6);
							}
						} else {
							// Sent rows get a fixed self label instead of the friend's name.
							message.displayName = "我";
						}
						if (buddy != null) {
							message.threadId = buddy.id;
							message.contact = buddy;
						}
						messages.add(message);
					}
				}
			} catch (Exception ex) {
				// A failing query turns the message store preference off and returns the rows
				// built before the failure.
				Preferences.setMessageStore(false);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return messages;
	}

	/**
	 * On API 14 and later, a status of 0 or below also stamps date_sent with the current time.
	 * Provider failures are ignored.
	 */
	public final void updateStatus(long smsId, int status) {
		ContentResolver contentResolver = MiniApp.getContext().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("status", Integer.valueOf(status));
		if ((Build.VERSION.SDK_INT >= 14) && (status <= 0)) {
			values.put("date_sent", Long.valueOf(System.currentTimeMillis()));
		}
		try {
			String where = "_id=" + smsId;
			contentResolver.update(smsUri, values, where, null);
		} catch (Exception ex) {
		}
	}

	/**
	 * Passes this provider, the activity and the file to a new SmsImportTask and starts it.
	 */
	public final void importAsync(Activity activity, File file) {
		SmsImportTask task = new SmsImportTask(this, activity, file);
		task.execute(new Void[0]);
	}

	public final void exportAsync(Context context) {
		SmsExportTask task = new SmsExportTask(this, context);
		task.execute(new Void[0]);
	}

	public final int markReadById(long smsId) {
		ContentResolver contentResolver = MiniApp.getContext().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("read", Integer.valueOf(1));
		if (Build.VERSION.SDK_INT >= 8) {
			values.put("seen", Integer.valueOf(1));
		}
		int count = 0;
		try {
			String where = "_id=" + smsId;
			count = contentResolver.update(SmsProvider.inboxUri, values, where, null);
		} catch (Exception ex) {
		}
		return count;
	}

	/**
	 * Matches the address exactly, unlike the suffix match in getMessages, and touches only unread
	 * rows. The result is therefore the number of rows newly marked.
	 */
	public final int markReadByAddress(String mobile) {
		int count = 0;
		ContentResolver contentResolver = MiniApp.getContext().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("read", Integer.valueOf(1));
		if (Build.VERSION.SDK_INT >= 8) {
			values.put("seen", Integer.valueOf(1));
		}
		try {
			String[] whereArgs = { mobile };
			count = contentResolver.update(SmsProvider.inboxUri, values, "address=? and read=0", whereArgs);
		} catch (Exception ex) {
		}
		return count;
	}

	/**
	 * Counts unread inbox rows for an exact address using the cursor size. A null cursor gives 0,
	 * and provider exceptions propagate.
	 */
	public final int countUnread(String mobile) {
		String[] columns = new String[1];
		columns[0] = "_id";
		ContentResolver contentResolver = MiniApp.getContext().getContentResolver();
		Uri uri = SmsProvider.inboxUri;
		String where = "address=? and read=0";
		String[] whereArgs = new String[1];
		whereArgs[0] = mobile;
		Cursor cursor = contentResolver.query(uri, columns, where, whereArgs, null);
		int result = 0;
		if (cursor != null) {
			result = cursor.getCount();
			cursor.close();
		}
		return result;
	}

	/**
	 * Picks the newest row by _id, not by date, for an exact address. Returns null when nothing
	 * matches or the query fails.
	 */
	public final SmsMessage getLatestMessage(String mobile) {
		String[] columns = {
				"_id", "address", "body", "date", "type", "read"
		};

		ContentResolver contentResolver = MiniApp.getContext().getContentResolver();
		SmsMessage message = null;
		Cursor cursor = null;
		try {
			Uri uri = SmsProvider.smsUri;
			String selection = "address=?";
			String[] selectionArgs = {
					mobile
			};
			String sortOrder = "_id desc";
			cursor = contentResolver.query(uri, columns, selection, selectionArgs, sortOrder);
			if (cursor != null) {
				boolean hasNextRow = cursor.moveToNext();
				if (hasNextRow) {
					message = new SmsMessage();

					long id = cursor.getLong(cursor.getColumnIndex("_id"));
					message.id = id;

					String body = cursor.getString(cursor.getColumnIndex("body"));
					message.body = body;

					String address = cursor.getString(cursor.getColumnIndex("address"));
					message.address = address;

					int type = cursor.getInt(cursor.getColumnIndex("type"));
					message.type = type;

					// In this method, the status field is filled from the read column.
					int status = cursor.getInt(cursor.getColumnIndex("read"));
					message.status = status;

					long date = cursor.getLong(cursor.getColumnIndex("date"));
					message.date = date;
				}
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return message;
	}
}
