package com.hy.minifetion;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own usage counts (logins, sent messages, ad shows and clicks), kept on the device in
 * the private settings file "stats", one counter per key "<key>.<tag>.<value>".
 */
public final class StatsManager {
	private static StatsManager instance;

	private StatsManager() {
	}

	public static synchronized StatsManager getInstance() {
		if (instance == null) {
			instance = new StatsManager();
		}
		return instance;
	}

	/**
	 * Counts one more value under key and tag, e.g. ("login_stats", "L", result code) or
	 * ("clk_stats", "C", ad flag).
	 */
	public synchronized void recordStat(String key, String tag, int value) {
		SharedPreferences prefs = MiniApp.getContext().getSharedPreferences("stats", Context.MODE_PRIVATE);
		String name = key + "." + tag + "." + value;
		prefs.edit().putInt(name, prefs.getInt(name, 0) + 1).commit();
	}

	/** A message went out. */
	public void recordMsgStat(int id) {
		recordStat("msg_stats", "M", id);
	}

	/** An ad of this kind (flag) was shown. */
	public void recordAdShow(int flag) {
		recordStat("ad_stats", "S", flag);
	}

	/** An ad of this kind (flag) was clicked. */
	public void recordAdClick(int flag) {
		recordStat("ad_stats", "K", flag);
	}
}
