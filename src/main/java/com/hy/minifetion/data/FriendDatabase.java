/*
 * Wraps one SQLite connection holding the friends and cords tables, with lookups, upserts and bulk
 * deletes for contacts and groups. The single instance is created lazily. The connection lives in
 * a public static field and is reopened by getDatabase whenever it was closed, so every method
 * goes through getDatabase. readFriend maps rows to Buddy objects, and each method closes its
 * cursors except searchFriends, which hands its cursor to the caller.
 */
package com.hy.minifetion.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.MiniUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FriendDatabase {

	private static FriendDatabase instance;
	/**
	 * Public and static, so the connection is shared app-wide; getDatabase replaces it when it has
	 * been closed.
	 */
	public static SQLiteDatabase database;

	/**
	 * Builds the instance, and with it opens the database, on the first call.
	 */
	public static FriendDatabase getInstance() {
		if (instance == null) {
			instance = new FriendDatabase();
		}
		return instance;
	}

	private FriendDatabase() {
		DatabaseHelper helper = new DatabaseHelper(this, MiniApp.getContext());
		database = helper.getWritableDatabase();
	}

	/**
	 * 获取数据库，如果已经关闭重新打开
	 */
	public SQLiteDatabase getDatabase() {
		if (!database.isOpen()) {
			DatabaseHelper helper = new DatabaseHelper(this, MiniApp.getContext());
			database = helper.getWritableDatabase();
		}
		return database;
	}

	/**
	 * Deletes every friend row whose version is below the argument, so rows saved with that
	 * version or newer survive; returns the number removed.
	 */
	public int deleteFriendsOlderThan(long version) {
		return getDatabase().delete("friends", "version<" + version, null);
	}

	public Buddy findFriendById(int id) {
		Buddy friend = null;
		Cursor cursor = getDatabase().query("friends", null, "_id=" + id, null, null, null, null);
		if (cursor.moveToNext()) {
			friend = readFriend(cursor);
		}
		cursor.close();
		return friend;
	}

	/**
	 * Maps the cursor's current row to a Buddy by column name. The query must select all friends
	 * columns, as the null projections here do, or a missing column gives index -1.
	 */
	public static Buddy readFriend(Cursor cursor) {
		Buddy friend = new Buddy();
		friend.id = cursor.getInt(cursor.getColumnIndex("_id"));
		friend.nickname = cursor.getString(cursor.getColumnIndex("nick_name"));
		friend.localName = cursor.getString(cursor.getColumnIndex("local_name"));
		friend.pinyin = cursor.getString(cursor.getColumnIndex("py_name"));
		friend.uri = cursor.getString(cursor.getColumnIndex("uri"));
		friend.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
		friend.fetionNo = cursor.getString(cursor.getColumnIndex("fetion_no"));
		friend.groupId = cursor.getString(cursor.getColumnIndex("cord_id"));
		friend.impresa = cursor.getString(cursor.getColumnIndex("impresa"));
		friend.message = cursor.getString(cursor.getColumnIndex("message"));
		friend.relation = cursor.getInt(cursor.getColumnIndex("relation"));
		friend.icon = cursor.getLong(cursor.getColumnIndex("icon"));
		friend.sendCount = cursor.getInt(cursor.getColumnIndex("send_count"));
		friend.version = cursor.getLong(cursor.getColumnIndex("version"));
		friend.lastContact = cursor.getLong(cursor.getColumnIndex("last_contact"));
		return friend;
	}

	/**
	 * Returns an empty string when no row matches, though a matched row's message column may
	 * itself be null.
	 */
	public String getMessage(int friendId) {
		String message = "";
		Cursor cursor = getDatabase().query("friends", null, "_id=" + friendId, null, null, null, null);
		if (cursor.moveToNext()) {
			message = cursor.getString(cursor.getColumnIndex("message"));
		}
		cursor.close();
		return message;
	}

	/**
	 * Upsert by _id: an existing row goes through updateFriend, which leaves message, send_count
	 * and last_contact unchanged. A new row gets every column except message.
	 */
	public void saveFriend(Buddy friend) {
		Cursor exist = getDatabase().query("friends", null, "_id=" + friend.id, null, null, null, null);
		if (exist.getCount() > 0) {
			updateFriend(friend);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("_id", friend.id);
			cv.put("nick_name", friend.nickname);
			cv.put("local_name", friend.localName);
			cv.put("py_name", friend.pinyin);
			cv.put("uri", friend.uri);
			cv.put("mobile", friend.mobile);
			cv.put("fetion_no", friend.fetionNo);
			cv.put("cord_id", friend.groupId);
			cv.put("impresa", friend.impresa);
			cv.put("relation", friend.relation);
			cv.put("icon", friend.icon);
			cv.put("last_contact", friend.lastContact);
			cv.put("send_count", friend.sendCount);
			cv.put("version", friend.version);
			getDatabase().insert("friends", null, cv);
		}
		exist.close();
	}

	public void updateIcon(Buddy friend) {
		ContentValues cv = new ContentValues();
		cv.put("icon", friend.icon);
		getDatabase().update("friends", cv, "_id=" + friend.id, null);
	}

	/**
	 * An empty pinyin and a zero icon are not written, so the stored values stay. All other listed
	 * fields, nulls included, overwrite the row.
	 */
	public void updateFriend(Buddy friend) {
		ContentValues cv = new ContentValues();
		cv.put("uri", friend.uri);
		cv.put("nick_name", friend.nickname);
		cv.put("local_name", friend.localName);
		if (!TextUtils.isEmpty(friend.pinyin)) {
			cv.put("py_name", friend.pinyin);
		}
		cv.put("mobile", friend.mobile);
		cv.put("fetion_no", friend.fetionNo);
		cv.put("cord_id", friend.groupId);
		cv.put("impresa", friend.impresa);
		cv.put("relation", friend.relation);
		if (friend.icon != 0) {
			cv.put("icon", friend.icon);
		}
		cv.put("version", friend.version);
		getDatabase().update("friends", cv, "_id=" + friend.id, null);
	}

	/**
	 * Zeroes last_contact for one friend; an SQLException is caught and ignored.
	 */
	public void resetLastContact(int friendId) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("last_contact", 0);
			String where = "_id=" + friendId;
			getDatabase().update("friends", cv, where, null);
		} catch (SQLException e) {
			e.getMessage();
		}
	}

	/** The time of the friend's latest message, sent or received; the recent group is built from it. */
	public void updateLastContact(int friendId, long time) {
		ContentValues cv = new ContentValues();
		cv.put("last_contact", time);
		getDatabase().update("friends", cv, "_id=?", new String[] { String.valueOf(friendId) });
	}

	/**
	 * uri is matched against mobile when MiniUtils.isMobileNumber accepts it, otherwise against
	 * fetion_no, so every row with that number gets the message. An empty or null uri does
	 * nothing.
	 */
	public void updateMessage(String uri, String message) {
		if (!TextUtils.isEmpty(uri)) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("message", message);
				String where = MiniUtils.isMobileNumber(uri) ? "mobile= ?" : "fetion_no= ?";
				getDatabase().update("friends", cv, where, new String[] { uri });
			} catch (RuntimeException e) {
				e.getMessage();
			}
		}
	}

	public Buddy findFriendByUri(String uri) {
		Buddy friend = null;
		Cursor cursor = getDatabase().query("friends", null, "uri=?", new String[] { uri }, null, null, null);
		if (cursor.moveToNext()) {
			friend = readFriend(cursor);
		}
		cursor.close();
		return friend;
	}

	public Buddy findFriendByMobile(String mobile) {
		Buddy friend = null;
		Cursor cursor = getDatabase().query("friends", null, "mobile=?", new String[] { mobile }, null, null, null);
		if (cursor.moveToNext()) {
			friend = readFriend(cursor);
		}
		cursor.close();
		return friend;
	}

	/**
	 * The same id is bound to both placeholders; when several rows match, the first row returned
	 * is used.
	 */
	public Buddy findFriendByMobileOrFetionNo(String id) {
		Buddy friend = null;
		String[] args = { id, id };
		Cursor cursor = getDatabase().query("friends", null, "mobile=? or fetion_no=?", args, null, null, null);
		if (cursor.moveToNext()) {
			friend = readFriend(cursor);
		}
		cursor.close();
		return friend;
	}

	/**
	 * The SQL order by py_name is then replaced by an in-memory sort on each Buddy's sort key with
	 * Chinese collation. That second order is what callers get.
	 */
	public List getAllFriends() {
		List friends = new ArrayList();
		Cursor cursor = getDatabase().query("friends", null, null, null, null, null, "py_name");
		while (cursor.moveToNext()) {
			friends.add(readFriend(cursor));
		}
		cursor.close();
		PinyinComparator c = new PinyinComparator(this);
		Collections.sort(friends, c);
		return friends;
	}

	/**
	 * Mobile and Fetion numbers must start with key, while names and pinyin may contain it
	 * anywhere, e.g. key "138" matches mobile "1380000" but not "0138". The caller must close the
	 * returned cursor.
	 */
	public Cursor searchFriends(String key) {
		String likeKey = "%" + key + "%";
		String where = "mobile like ? or fetion_no like ? or local_name like ? or nick_name like ? or py_name like ?";
		return getDatabase().query("friends", null, where, new String[] { key + "%", key + "%", likeKey, likeKey, likeKey }, null, null, null);
	}

	/**
	 * 清除好友和分组数据
	 */
	public void clearAll() {
		getDatabase().delete("friends", null, null);
		getDatabase().delete("cords", null, null);
	}

	/**
	 * True only when the friends table has no rows.
	 */
	public boolean isFriendsEmpty() {
		boolean empty = true;
		Cursor cursor = getDatabase().query("friends", null, null, null, null, null, null);
		if (cursor.getCount() != 0) {
			empty = false;
		}
		cursor.close();
		return empty;
	}

	/**
	 * Upsert of a group: an existing row gets the new name, plus a new order only when orderIndex
	 * is positive. A new row takes its id as order_index, e.g. id 5 gets order 5.
	 */
	public void saveCord(Cord cord) {
		Cursor c = getDatabase().query("cords", null, "_id=" + cord.id, null, null, null, null);
		if (c.getCount() > 0) {
			ContentValues values = new ContentValues();
			values.put("name", cord.name);
			if (cord.orderIndex > 0) {
				values.put("order_index", cord.orderIndex);
			}
			getDatabase().update("cords", values, "_id=" + cord.id, null);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("_id", cord.id);
			cv.put("name", cord.name);
			cv.put("order_index", cord.id);
			getDatabase().insert("cords", null, cv);
		}
		c.close();
	}

	public List getAllCords() {
		List cords = new ArrayList();
		Cursor cursor = getDatabase().query("cords", null, null, null, null, null, "order_index");
		while (cursor.moveToNext()) {
			Cord cord = new Cord();
			cord.id = cursor.getInt(cursor.getColumnIndex("_id"));
			cord.orderIndex = cursor.getInt(cursor.getColumnIndex("order_index"));
			cord.name = cursor.getString(cursor.getColumnIndex("name"));
			cords.add(cord);
		}
		cursor.close();
		return cords;
	}

	/**
	 * The first row of a descending _id query carries the largest group id; an empty table gives
	 * 0.
	 */
	public int getMaxCordId() {
		int i = 0;
		Cursor cursor = getDatabase().query("cords", null, null, null, null, null, "_id DESC");
		if (cursor.moveToFirst()) {
			i = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return i;
	}

	/**
	 * ids goes into the SQL verbatim and must be a comma-separated id list, e.g. "1,2,5" deletes
	 * every other group; returns the count deleted.
	 */
	public int deleteCordsNotIn(String ids) {
		return getDatabase().delete("cords", "_id not in(" + ids + ")", null);
	}
}
