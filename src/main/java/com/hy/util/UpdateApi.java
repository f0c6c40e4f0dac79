package com.hy.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.hy.minifetion.AppConfig;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;

import org.json.JSONObject;

import java.io.File;

/**
 * The app's own update service: GET SERVER_URL/version answers the newest version as a JSON
 * object with VersionInfo's fields; its url is the package file.
 */
public final class UpdateApi {
	/** A quiet check is not repeated within this time after the user turned an offer down. */
	private static final long ASK_INTERVAL = 24L * 3600 * 1000;

	private UpdateApi() {
	}

	/**
	 * Starts the check on the UI thread; a quiet one shows only an offer of a newer version.
	 */
	public static void check(Activity activity, boolean quiet) {
		if (quiet && System.currentTimeMillis() - Preferences.getLongOrZero("last_ask_update") < ASK_INTERVAL) {
			return;
		}
		new UpdateCheckTask(quiet, activity).execute(new Object[0]);
	}

	/** Whether the update service answers. */
	public static boolean isAvailable() {
		return fetchVersionInfo() != null;
	}

	/** null when the service cannot be reached or answers nonsense. */
	static VersionInfo fetchVersionInfo() {
		HttpResult result = HttpUtil.get(AppConfig.SERVER_URL + "/version", null, null);
		if (result.statusCode != 200 || result.getText() == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(result.getText());
			VersionInfo info = new VersionInfo();
			info.versionCode = o.getInt("versionCode");
			info.versionName = o.optString("versionName");
			info.description = o.optString("description");
			info.changelog = o.optString("changelog");
			info.url = o.getString("url");
			info.marketUrl = o.optString("marketUrl");
			info.name = o.optString("name", "minifetion.apk");
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Runs off the UI thread (DownloadThread): fetches the package and hands it to the installer. */
	static void downloadAndInstall(Activity activity, VersionInfo info) {
		File dir = new File(Environment.getExternalStorageDirectory(), "minifetion");
		dir.mkdirs();
		File file = new File(dir, info.name);
		if (!HttpUtil.download(info.url, file)) {
			MiniUtils.showMessageDialogOnUiThread(activity, "下载失败，请稍后再试");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
