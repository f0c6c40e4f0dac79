/*
 * Creates friends.db at schema version 1 for FriendDatabase; the tables are built only when the
 * database file is first created.
 */
package com.hy.minifetion.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the friend store: tables "friends" and "cords" (groups).
 */
final class DatabaseHelper extends SQLiteOpenHelper {
	final FriendDatabase owner;

	DatabaseHelper(FriendDatabase database, Context context) {
		super(context, "friends.db", null, 1);
		owner = database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// friends holds Buddy's stored fields: _id is the user id, cord_id the ';'-separated group
		// ids.
		db.execSQL("CREATE TABLE friends (_id INTEGER PRIMARY KEY, nick_name TEXT, local_name TEXT, py_name TEXT,"
				+ " uri TEXT, mobile TEXT, fetion_no TEXT, cord_id TEXT, impresa TEXT, message TEXT,"
				+ " relation INTEGER DEFAULT 0, icon INTEGER DEFAULT 0, send_count INTEGER DEFAULT 0,"
				+ " version INTEGER DEFAULT 0, last_contact INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE cords (_id INTEGER PRIMARY KEY, name TEXT, order_index INTEGER DEFAULT 0)");
	}

	/**
	 * With no upgrade steps, an existing database keeps the tables it was created with.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
