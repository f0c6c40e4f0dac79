/*
 * Opens or creates the database "smslib.db" at version 1. On first creation it makes a smstype
 * table of categories with counts, versions, update time, order and a bookmark flag, and an sms
 * table of templates with title, content, an integer type, creation time and a favorite flag.
 */
package com.hy.minifetion.smslib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The template library's cache: the categories (smstype) and their templates (sms).
 */
final class SmsDbHelper extends SQLiteOpenHelper {

    final SmsDatabase database;

    SmsDbHelper(SmsDatabase database, Context context) {
        super(context, "smslib.db", null, 1);
        this.database = database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE smstype (_id INTEGER PRIMARY KEY, name TEXT, smsCount INTEGER DEFAULT 0,"
                + " serverVersion INTEGER DEFAULT 0, version INTEGER DEFAULT 0, lastUpdate INTEGER DEFAULT 0,"
                + " order_index INTEGER DEFAULT 0, bookmark INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, title TEXT, content TEXT, type INTEGER,"
                + " createTime INTEGER DEFAULT 0, favorite INTEGER DEFAULT 0)");
    }

    /**
     * Version 1 is the only version, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
