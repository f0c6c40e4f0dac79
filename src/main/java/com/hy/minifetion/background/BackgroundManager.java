/*
 * Fetches the background catalogue from a server, saves the raw response in the app's private
 * file, and parses it into Background entries. Thumbnails are fetched per entry and cached on
 * external storage. fetchBackgrounds decides whether to go to the network, and
 * loadCachedBackgrounds reads the last saved response offline. Both feed parseBackgrounds. Errors
 * caught inside the try blocks are printed and become null, an empty list or a null bitmap.
 */
package com.hy.minifetion.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.hy.minifetion.AppConfig;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.util.HttpResult;
import com.hy.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundManager {

	private static final String backgroundUrl = AppConfig.baseUrl + "/backgrouds";

	/**
	 * Returns the thumbnail from the disk cache when the file exists. Otherwise it downloads,
	 * decodes and, if storage is mounted, saves it. Any error yields null, or the already decoded
	 * bitmap when only the write failed.
	 */
	public static Bitmap loadThumbnail(Background item) {
		Bitmap bitmap = null;
		try {
			String iconUrl = item.iconUrl;
			// The cache name is the last path segment of iconUrl, e.g. ".../b/x.jpg" gives
			// "x.jpg", so icon URLs ending in the same name share one file.
			String name = iconUrl.substring(iconUrl.lastIndexOf("/") + 1);
			File dir = new File(Environment.getExternalStorageDirectory(), "/minifetion/image/thumbnail");
			if ( !dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, name);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			} else {
				HttpResult result = HttpUtil.get(iconUrl, null, null);
				if (result.statusCode == 200 && result.body != null) {
					bitmap = BitmapFactory.decodeByteArray(result.body, 0, result.body.length);
					// The decoded bitmap is still returned when storage is unmounted; only the
					// disk copy is skipped.
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						FileOutputStream fos = new FileOutputStream(file);
						try {
							fos.write(result.body);
						} catch (IOException e) {
							// no partial thumbnail is left for the next call to decode
							file.delete();
							throw e;
						} finally {
							fos.close();
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Reads the last saved catalogue response without network; an absent or unreadable file gives
	 * an empty list.
	 */
	public static List loadCachedBackgrounds(Context context) {
		try {
			if (context.getFileStreamPath("backgrouds").exists()) {
				InputStream is = context.openFileInput("backgrouds");
				String html = HttpUtil.readString(is);
				return parseBackgrounds(html);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList();
	}

	/**
	 * Returns null when the cache is fresh and forceRefresh is false, so callers need the cached
	 * list as a fallback. Otherwise it posts device and account parameters and, on a 200 reply,
	 * overwrites the cache and parses it.
	 */
	public static List fetchBackgrounds(Context context, boolean forceRefresh) {
		List list = null;
		File cacheFile = context.getFileStreamPath("backgrouds");
		// 432000000 ms is five days, so a cache file modified more than five days ago triggers a
		// fetch.
		if (forceRefresh || !cacheFile.exists() || System.currentTimeMillis() - cacheFile.lastModified() > 432000000) {
			Map headers = new HashMap();
			headers.put("User-Agent", MiniUtils.getUserAgent());
			Map params = new HashMap();
			params.put("user", Preferences.getAccount());
			params.put("di", MiniUtils.getDeviceId());
			params.put("network", MiniUtils.getNetworkType());
			params.put("device", Build.MODEL);
			params.put("os", Build.VERSION.RELEASE);
			params.put("v", String.valueOf(MiniUtils.getVersionCode()));
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			params.put("w", String.valueOf(dm.widthPixels));
			params.put("h", String.valueOf(dm.heightPixels));
			// The bg_url setting overrides the default endpoint.
			String url = Preferences.getString("bg_url", backgroundUrl);
			HttpResult result = HttpUtil.postForm(url, params, headers);
			// One retry against a second server (setting bg_url2) on any non-200 status.
			if (result.statusCode != 200) {
				result = HttpUtil.postForm(Preferences.getString("bg_url2", "http://bg-server.example:8082/fetion/backgrouds"), params, headers);
			}
			// The body is saved before parsing, so a 200 reply that fails to parse still replaces
			// the cache and yields an empty list. A failed second request leaves list null.
			try {
				if (result.statusCode == 200) {
					FileOutputStream fos = context.openFileOutput("backgrouds", Context.MODE_PRIVATE);
					try {
						fos.write(result.body);
					} finally {
						fos.close();
					}
					list = parseBackgrounds(result.getText());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Drops any text before the first '{' so a prefixed JSON body still parses. With no '{', bad
	 * JSON or no images array, it returns the entries read so far, possibly none.
	 */
	private static List parseBackgrounds(String html) {
		List list = new ArrayList();
		if ( !TextUtils.isEmpty(html)) {
			try {
				html = html.substring(html.indexOf('{'));
				JSONObject json = new JSONObject(html);
				String baseUrl = json.optString("baseUrl");
				JSONArray images = json.getJSONArray("images");
				for (int i = 0; i < images.length(); ++i) {
					JSONObject item = images.getJSONObject(i);
					Background bg = new Background();
					bg.url = item.optString("url");
					bg.iconUrl = item.optString("iconUrl");
					// baseUrl is prepended to both URLs when present, e.g. baseUrl "img/" and url
					// "a.jpg" give "img/a.jpg".
					if ( !TextUtils.isEmpty(baseUrl)) {
						bg.url = baseUrl + bg.url;
						bg.iconUrl = baseUrl + bg.iconUrl;
					}
					list.add(bg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
