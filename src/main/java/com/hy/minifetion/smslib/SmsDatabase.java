/*
 * Maps rows of the smstype and sms tables into SmsType and SmsMessage objects over one
 * SQLiteDatabase, opened through SmsDbHelper with the application context. getInstance builds the
 * single instance on first use, and its constructor opens the writable database into a static
 * field. findType and listTypes reach that connection through getDatabase, which reopens it if it
 * was closed, and they close their cursors before returning. cursorToMessage has package access so
 * SmsRepository can turn sms rows into messages itself.
 */
package com.hy.minifetion.smslib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hy.minifetion.MiniApp;

import java.util.ArrayList;
import java.util.List;

public final class SmsDatabase {
    private static SmsDatabase instance;

    /**
     * Shared by every caller through the single instance; getDatabase replaces it when it is found
     * closed.
     */
    private static SQLiteDatabase database;

    private SmsDatabase() {
        database = new SmsDbHelper(this, MiniApp.getContext()).getWritableDatabase();
    }

    /**
     * Creates the instance on the first call only, which also opens the database; later calls
     * return the same object.
     */
    public final static SmsDatabase getInstance() {
        if (null == instance) {
            instance = new SmsDatabase();
        }
        return instance;
    }

    private static SmsType cursorToType(Cursor c) {
        SmsType type = new SmsType();
        type.setId(c.getInt(c.getColumnIndex("_id")));
        type.setName(c.getString(c.getColumnIndex("name")));
        type.setSmsCount(c.getInt(c.getColumnIndex("smsCount")));
        type.setServerVersion(c.getLong(c.getColumnIndex("serverVersion")));
        type.setVersion(c.getLong(c.getColumnIndex("version")));
        type.setLastUpdate(c.getLong(c.getColumnIndex("lastUpdate")));
        type.setOrderIndex(c.getInt(c.getColumnIndex("order_index")));
        type.setBookmark(c.getInt(c.getColumnIndex("bookmark")));
        return type;
    }

    public final SmsType findType(int id) {
		// The id is concatenated into the selection, and only the first matching row is read; when
		// no row has that id, null is returned.
		Cursor c = getDatabase().query("smstype", null, "_id=" + id, null,
		        null, null, null);
        SmsType ret = null;
        if (c.moveToNext()) {
            ret = cursorToType(c);
        }
        c.close();
        return ret;
    }

    /**
     * 数据库已关闭时重新打开
     */
    final SQLiteDatabase getDatabase() {
		// Opening a new helper here lets callers that keep the instance go on working after the
		// connection was closed elsewhere.
		if (!database.isOpen()) {
			database = new SmsDbHelper(this, MiniApp.getContext()).getWritableDatabase();
		}
        return database;
    }

    public final List listTypes() {
        List list = new ArrayList();
		// Sorted by order_index descending, so a type with index 5 is listed before one with index
		// 2; an empty table gives an empty list.
		Cursor c = getDatabase().query("smstype", null, null, null, null, null,
		        "order_index desc");
        while (c.moveToNext()) {
            SmsType type = cursorToType(c);
            list.add(type);
        }
        c.close();
        return list;
    }

    final static SmsMessage cursorToMessage(Cursor c) {
        SmsMessage message = new SmsMessage();
        message.setId(c.getInt(c.getColumnIndex("_id")));
        message.setTitle(c.getString(c.getColumnIndex("title")));
        message.setContent(c.getString(c.getColumnIndex("content")));
        message.setType(c.getInt(c.getColumnIndex("type")));
        message.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
        message.setFavorite(c.getInt(c.getColumnIndex("favorite")));
        return message;
    }
}
