/*
 * Serves SMS template categories and their messages, preferring the SQLite cache in SmsDatabase
 * and otherwise asking an HTTP server. loadTypes fetches the type list again when the cached one
 * is more than three hours old or a refresh is requested. It updates or inserts each type, then
 * deletes the types that fetch did not list. loadMessages compares a type's local version with the
 * server version stored by loadTypes, and then either reads the cached rows or downloads them,
 * replaces them and stores the new version. Both requests send a version-code header and the user
 * agent, try SMS_URL first, and on a non-200 status retry a URL taken from preferences.
 */
package com.hy.minifetion.smslib;

import android.content.ContentValues;
import android.database.Cursor;

import com.hy.minifetion.AppConfig;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.util.HttpResult;
import com.hy.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从缓存或者网络获取数据
 */
public final class SmsRepository {

    /**
     * The main endpoint; the sms_url2 preference supplies the second one.
     */
    private static final String SMS_URL = AppConfig.SERVER_URL + "/sms";

    private static SmsRepository instance;

    static {
        instance = new SmsRepository();
    }

    private SmsRepository() {
    }

    /**
     * Built once in the static initializer. The load methods are static, so this instance only
     * gives callers such as SmsTypeLoadTask something to call them through.
     */
    public final static SmsRepository getInstance() {
        return instance;
    }

    /**
     * 加载短信以及短信类型
     * 
     * @param type SmsType
     * @return List
     */
    public final static List loadMessages(SmsType type) {

        // from cache
        SmsType cachedType = SmsDatabase.getInstance().findType(type.getId());

        // logic of whether update from server
        boolean update = true;
        // With no cached row, update stays true. A cached version of 0 also downloads. Otherwise
        // the cache is stale only when its version is below the server's: cached 3 against server
        // 5 downloads, while 5 against 5 reads the cache.
        if (cachedType != null) {
            if (cachedType.getVersion() == 0
                    || (cachedType.getVersion() < type.getServerVersion())) {
                update = true;
            } else {
                update = false;
            }
        }

        // A fresh cache is read ordered by _id; if that gives no rows, control falls through to
        // the download instead of returning an empty list.
        if (!update) {
            // query from local db
            int typeId = type.getId();
            List list = new ArrayList();
            SmsDatabase db = SmsDatabase.getInstance();
            Cursor c = db.getDatabase().query("sms", null, "type=" + typeId,
                    null, null, null, "_id");
            while (c.moveToNext()) {
                SmsMessage sms = SmsDatabase.cursorToMessage(c);
                list.add(sms);
            }
            c.close();
            if (!list.isEmpty()) {
                return list;
            }
            // list loaded from local db is empty, then update from server
        }

        // Filled only while the reply is parsed. If an exception stops parsing, the list is
        // returned as it stands, possibly after the cached rows for the type were already deleted.
        List list = new ArrayList();

        // 获取短信列表
		String param = "action=listsms&type=" + type.getId();
        Map headers = new HashMap();
        // The app's version code and user agent go with every request; the same pair is built in
        // loadTypes.
        headers.put("v", Integer.toString(MiniUtils.getVersionCode()));
        headers.put("User-Agent", MiniUtils.getUserAgent());
        HttpResult result = HttpUtil.get(SMS_URL, param, headers);
        // Any status other than 200 from the main server leads to one retry against the sms_url2
        // preference or its built-in default.
        if (result.statusCode != 200) {
			result = HttpUtil.get(Preferences.getString("sms_url2", "http://sms-backup.example:8082/service/sms"),
                    param, headers);
        }

        try {
            // If the retry also failed, nothing is parsed or written and the empty list is
            // returned.
            if (result.statusCode == 200) {
                JSONObject j_result = new JSONObject(result.getText());
                JSONArray data = j_result.getJSONArray("data");
                // The reply replaces the type's cached templates: changed ones are re-inserted
                // under their ids and removed ones go.
                SmsDatabase.getInstance().getDatabase().delete("sms", "type=?",
                        new String[] {String.valueOf(type.getId())});
                // Each item maps c to content, i to id, s to type, m to title and t to create
                // time. c and i are read with getString and getInt, which throw when the field is
                // missing and so end the loop. The opt reads give 0 or an empty string.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject h = data.getJSONObject(i);
                    SmsMessage message = new SmsMessage();
                    message.setContent(h.getString("c"));
                    message.setId(h.getInt("i"));
                    message.setType(h.optInt("s"));
                    message.setTitle(h.optString("m"));
                    message.setCreateTime(h.optLong("t"));
                    list.add(message);

                    // 保存到本地数据库
                    SmsDatabase db = SmsDatabase.getInstance();
                    // The freshly built message never has favorite set, so every downloaded row is
                    // stored with favorite 0.
                    ContentValues values = new ContentValues();
                    values.put("_id", Integer.valueOf(message.getId()));
                    values.put("title", message.getTitle());
                    values.put("content", message.getContent());
                    values.put("type", Integer.valueOf(message.getType()));
                    values.put("createTime", Long.valueOf(message.getCreateTime()));
                    values.put("favorite",
                            Integer.valueOf(message.getFavorite()));
                    db.getDatabase().insert("sms", null, values);
                }

                // 更新短信类型
                type.setSmsCount(data.length());
                // smsCount becomes the number of items received. The local version is set to the
                // server version, so the next call with the same server version reads the cache.
                type.setLastUpdate(System.currentTimeMillis());
                type.setVersion(type.getServerVersion());

                SmsDatabase db = SmsDatabase.getInstance();
                ContentValues values = new ContentValues();
                values.put("version", Long.valueOf(type.getVersion()));
                values.put("lastUpdate", Long.valueOf(type.getLastUpdate()));
                values.put("smsCount", Integer.valueOf(type.getSmsCount()));
				// Only version, lastUpdate and smsCount are written. If the type has no row yet,
				// the update changes nothing.
				db.getDatabase().update("smstype", values,
                        "_id=" + type.getId(), null);
            }
        } catch (Exception e) {
            // ignore
        }

        // On success this holds the downloaded messages in reply order, whereas the cache path
        // returns them ordered by _id.
        return list;
    }

    /**
     * 加载短信类型
     * 
     * @param refresh boolean
     * @return List
     */
    public final static List loadTypes(boolean refresh) {
        // On first run this is 0, so now minus 0 is always above the timeout and the server is
        // asked.
        long lastUpdate = Preferences.getLongOrZero("last_update_sms_type");
        long now = System.currentTimeMillis();
        // Three hours in milliseconds: 3600 × 3 × 1000 = 10,800,000.
        final long CACHE_TIMEOUT = 3600 * 3 * 1000;
        // For example, a call 2 hours after the last fetch reads the cache unless refresh is true,
        // and a call 3 hours and 1 minute after it goes to the server.
        if ((now - lastUpdate) > CACHE_TIMEOUT || refresh) {
            // update from server

            // 更新短信类型列表
            List list = new ArrayList();
            Map headers = new HashMap();
            headers.put("v", Integer.toString(MiniUtils.getVersionCode()));
            headers.put("User-Agent", MiniUtils.getUserAgent());

            HttpResult result = HttpUtil.get(SMS_URL, "action=listtype",
                    headers);
            if (result.statusCode != 200) {
                result = HttpUtil
                        .get(Preferences.getString("sms_url2", "http://sms-backup.example:8082/service/sms"),
                                "action=listtype", headers);
            }
            // When both servers fail, the cached list is returned and the stored timestamp is left
            // unchanged, so the next call tries the network again.
            if (result.statusCode != 200) {
                // 从服务器取数据失败，先从本地缓存获取
                return SmsDatabase.getInstance().listTypes();
            }

            try {
                if (result.statusCode == 200) {
                    // The timestamp is stored before the body is parsed, so a malformed reply
                    // still prevents another fetch for three hours unless refresh is passed.
                    Preferences.put("last_update_sms_type", Long.valueOf(now));
                    JSONObject j_result = new JSONObject(result.getText());
                    JSONArray data = j_result.getJSONArray("data");
                    // This one value is written to every row touched in this pass; rows whose
                    // lastUpdate is older are the types the server no longer listed.
                    long startLoad = System.currentTimeMillis();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject h = data.getJSONObject(i);
                        // i and n are required; a missing one throws, which skips the rest of the
                        // list and the prune below.
                        SmsType t = new SmsType(h.getInt("i"), h
                                .getString("n"));
                        t.setServerVersion(h.optLong("t"));
                        t.setLastUpdate(startLoad);
                        t.setSmsCount(h.optInt("c"));
                        t.setOrderIndex(h.optInt("o"));
                        list.add(t);

                        // 保存到本地数据库
                        SmsDatabase db = SmsDatabase.getInstance();
                        // The lookup by id decides between updating and inserting.
                        Cursor c = db.getDatabase().query("smstype", null,
                                "_id=" + t.getId(), null, null, null, null);

                        if (c.getCount() > 0) {
                            // Updating leaves the local version column as it was, so a type whose
                            // server version did not change keeps its cached messages.
                            ContentValues values = new ContentValues();
                            values.put("name", t.getName());
                            values.put("serverVersion",
                                    Long.valueOf(t.getServerVersion()));
                            values.put("lastUpdate",
                                    Long.valueOf(t.getLastUpdate()));
                            values.put("smsCount",
                                    Integer.valueOf(t.getSmsCount()));
                            values.put("order_index",
                                    Integer.valueOf(t.getOrderIndex()));
                            db.getDatabase().update("smstype", values,
                                    "_id=" + t.getId(), null);

                        } else {
                            ContentValues values = new ContentValues();
                            values.put("_id", Integer.valueOf(t.getId()));
                            values.put("name", t.getName());
                            values.put("serverVersion",
                                    Long.valueOf(t.getServerVersion()));
                            // t never has its version set, so a new row is stored with version 0,
                            // and the first loadMessages for it downloads.
                            values.put("version",
                                    Long.valueOf(t.getVersion()));
                            values.put("lastUpdate",
                                    Long.valueOf(t.getLastUpdate()));
                            values.put("smsCount",
                                    Integer.valueOf(t.getSmsCount()));
                            values.put("order_index",
                                    Integer.valueOf(t.getOrderIndex()));
                            db.getDatabase().insert("smstype", null,
                                    values);
                        }
                        // Each lookup cursor is closed inside the loop, after the write.
                        c.close();
                    }
                    // delete those type that are not loaded
                    SmsDatabase db = SmsDatabase.getInstance();
                    // Runs only if the whole loop finished. Deleting a type leaves its sms rows in
                    // place.
                    db.getDatabase().delete("smstype",
                            "lastUpdate<" + startLoad, null);
                }
            } catch (Exception e) {
                // Errors are only printed; the types parsed up to that point are still returned.
                e.printStackTrace();
            }
            // The fresh list keeps the server's order, while the cache path sorts by order_index
            // descending.
            return list;
        } else {
            // query from local db
            return SmsDatabase.getInstance().listTypes();
        }
    }
}
