package com.hy.minifetion;

import android.app.Activity;
import android.content.Context;

import com.hy.util.UpdateApi;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Addresses of the app's own servers. Each is read once, at class load, from a setting whose
 * default is the address the app ships with, so a run or test can point it elsewhere.
 */
public final class AppConfig {
	/** Help and change-log pages. */
	public static final String HOME_URL = Preferences.getString("home_url", "http://minifetion.com");
	/** Service root: SMS templates, app list, remote config. */
	public static final String SERVER_URL = Preferences.getString("server_url", "http://server.example:8082/service");
	/** Content root: emoticon packs and chat backgrounds. */
	public static final String baseUrl = Preferences.getString("base_url", "http://server.example:8082/fetion");

	/** The remote config is fetched again after this long, or at once after a new login. */
	private static final long CONFIG_MAX_AGE = 24L * 3600 * 1000;

	private AppConfig() {
	}

	/**
	 * Refreshes the remote config on a background thread: GET SERVER_URL/config answers a JSON
	 * object whose members are stored as settings under their own names and types. A success
	 * stamps last_update_config.
	 */
	public static void update(Context context) {
		if (System.currentTimeMillis() - Preferences.getLongOrZero("last_update_config") < CONFIG_MAX_AGE) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL + "/config").openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					if (conn.getResponseCode() != 200) {
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					JSONObject o = new JSONObject(out.toString("UTF-8"));
					for (Iterator it = o.keys(); it.hasNext();) {
						String key = (String) it.next();
						Preferences.put(key, o.get(key));
					}
					Preferences.put("last_update_config", Long.valueOf(System.currentTimeMillis()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The update check of the About screen (force) or a quiet one: when the update service
	 * answers, UpdateApi offers a newer version on the UI thread (or, forced, says there is none).
	 * Runs off the UI thread; false when the service cannot be reached.
	 */
	public static Boolean checkUpdate(final Activity activity, final boolean force) {
		if (!UpdateApi.isAvailable()) {
			return Boolean.FALSE;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UpdateApi.check(activity, !force);
			}
		});
		return Boolean.TRUE;
	}
}
