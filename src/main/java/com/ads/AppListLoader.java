/*
 * Fetches the recommended-app list from a server, keeps the raw response in the app's private file
 * "apps", and parses it into AppInfo objects, leaving out packages already installed.
 * readCachedApps is the cache check that loadApps and containsPkg share. The server's "outdate"
 * value is stored as "ad_outdate" and sets how many hours that cache stays fresh. Icons are cached
 * separately on external storage by loadIconBitmap. showAppDialog and showNoticeDialog run
 * loadApps on background tasks that open AppDialog with the result.
 */
package com.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.hy.minifetion.AppConfig;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.util.HttpResult;
import com.hy.util.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppListLoader {
    /**
     * Default list address; a stored "app_url" value replaces it.
     */
    private static final String APPS_BASE_URL = AppConfig.SERVER_URL + "/apps";

    /**
     * 读取本地缓存的应用图标，不存在时下载并缓存.
     */
    public static Bitmap loadIconBitmap(AppInfo appInfo) {
        // Failures are caught and printed; the method then returns whatever bitmap was decoded so
        // far, or null if none.
        Bitmap bitmap = null;
        try {
            String iconUrl = appInfo.getIconUrl();
            // The cache file is named after the url's last path segment, e.g. a url ending in
            // "/icons/a1.png" is stored as a1.png.
            String fileName = iconUrl.substring(iconUrl.lastIndexOf("/") + 1);
            File imageDir = new File(Environment.getExternalStorageDirectory(),
                "/minifetion/image");
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            File imageFile = new File(imageDir, fileName);
            if (imageFile.exists()) {
                bitmap = BitmapFactory.decodeFile(imageFile.getPath());
            } else {
                HttpResult httpResult = HttpUtil.get(iconUrl, null, null);
                // Only a 200 response with a body is decoded; the same bytes are written to the
                // file, so the next call decodes the cached copy.
                if (httpResult.statusCode == 200 && httpResult.body != null) {
                    bitmap = BitmapFactory.decodeByteArray(httpResult.body, 0, httpResult.body.length);
                    // When external storage is not mounted the icon is still returned, just not
                    // cached.
                    if ("mounted".equals(Environment.getExternalStorageState())) {
                        FileOutputStream out = new FileOutputStream(imageFile);
                        try {
                            out.write(httpResult.body);
                        } catch (IOException e) {
                            // no partial icon is left for the next call to decode
                            imageFile.delete();
                            throw e;
                        } finally {
                            out.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static List loadApps(Context context) {
        // Stays empty on missing data or a parse failure; after an error midway it holds the
        // entries read before it.
        List apps = new ArrayList();
        String text = readCachedApps(context);
        // null means there is no cache file or it is older than the cache lifetime.
        if (text == null) {
            HashMap headers = new HashMap();
            headers.put("User-Agent", MiniUtils.getUserAgent());
            HashMap data = new HashMap();
            data.put("user", Preferences.getAccount());
            data.put("di", MiniUtils.getDeviceId());
            data.put("network", MiniUtils.getNetworkType());
            data.put("device", Build.MODEL);
            data.put("os", Build.VERSION.RELEASE);
            data.put("v", String.valueOf(MiniUtils.getVersionCode()));
            data.put("channel", MiniUtils.getChannelId());
            // Posts account and device details as form fields; any non-200 status from the
            // configured server leads to one retry at a fixed fallback server.
            HttpResult httpResult = HttpUtil.postForm(Preferences.getString("app_url", AppListLoader.APPS_BASE_URL), data, headers);
            if (httpResult.statusCode != 200) {
                httpResult = HttpUtil.postForm("http://apps.example:8082/service/apps", data, headers);
            }
            text = httpResult.getText();
            // Nothing is cached when both servers failed or sent nothing, so the next call asks again.
            if (httpResult.body != null && httpResult.body.length > 0) try {
                FileOutputStream out = context.openFileOutput("apps", Context.MODE_PRIVATE);
                try {
                    out.write(httpResult.body);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(text))
            return apps;
        try {
            // 123 is the code of '{', so any bytes before the JSON object are dropped; text with
            // no '{' makes indexOf return -1 and substring throw, which the catch turns into an
            // empty list.
            text = text.substring(text.indexOf(123));
            JSONObject root = new JSONObject(text);
            int outdate = root.optInt("outdate");
            // A zero or missing "outdate" keeps the cache lifetime already stored.
            if (outdate > 0) {
                Preferences.put("ad_outdate", outdate);
            }
            JSONArray array = root.getJSONArray("apps");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AppInfo info = new AppInfo();
                info.setId(object.optInt("id"));
                info.setName(object.optString("name"));
                info.setPkg(object.optString("pkg"));
                info.setVersion(object.optString("version"));
                info.setDescription(object.optString("descn"));
                info.setDetail(object.optString("detail"));
                info.setUrl(object.optString("url"));
                info.setIconUrl(object.optString("iconUrl"));
                info.setSize(object.optLong("size"));
                info.setType(object.optInt("type"));
                // 不加载已安装应用的信息
                if (!TextUtils.isEmpty(info.getPkg())
                    && MiniUtils.isPackageInstalled(context, info.getPkg())) {
                    continue;
                }
                apps.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return apps;
    }

    public static void showAppDialog(Activity activity) {
        new AppListTask(activity).execute();
    }

    /**
     * Reads only the cached list and never the network, so it answers false when the cache is
     * missing, stale or unreadable.
     */
    public static boolean containsPkg(Context context, String packageName) {
        boolean bool = false;
        String text = readCachedApps(context);

        if (text != null) {
            try {
                text = text.substring(text.indexOf(123));
                JSONArray array = new JSONObject(text).getJSONArray("apps");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String packageName2 = object.optString("pkg");
                    if (!TextUtils.isEmpty(packageName2) && packageName2.equals(packageName)) {
                        bool = true;
                        break;
                    }
                }
            } catch (Exception e) {

            }
        }
        return bool;
    }


    private static String readCachedApps(Context context) {
        try {
            File file = context.getFileStreamPath("apps");
            // Cache lifetime in hours, default 8; the long constant keeps the product in long,
            // e.g. 8 hours gives 28,800,000 ms.
            int cacheHour = Preferences.getInt("ad_outdate", 8);
            if (file.exists() && System.currentTimeMillis() - file.lastModified() < cacheHour * 3600000L) {
                FileInputStream in = context.openFileInput("apps");
                return HttpUtil.readString(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void showNoticeDialog(final Activity activity) {
        new NoticeTask(activity).execute();
    }
}
