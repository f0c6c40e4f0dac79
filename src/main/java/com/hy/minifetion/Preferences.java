package com.hy.minifetion;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.hy.util.DesCipher;

/**
 * The app's settings and the cached profile, over the default SharedPreferences. Values that the
 * settings screen picks from a list (theme, font_size, show_head, online_time, mini_online_time,
 * msg_order) are stored as strings; the rest in the type they are read in.
 */
public final class Preferences {

	private Preferences() {
	}

	public static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(MiniApp.getContext());
	}

	/**
	 * Stores a Boolean, Integer, Long, Float or String under its own type; null removes the key.
	 */
	public static void put(String key, Object value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, ((Boolean) value).booleanValue());
		} else if (value instanceof Integer) {
			editor.putInt(key, ((Integer) value).intValue());
		} else if (value instanceof Long) {
			editor.putLong(key, ((Long) value).longValue());
		} else if (value instanceof Float) {
			editor.putFloat(key, ((Float) value).floatValue());
		} else if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	public static void remove(String key) {
		getPrefs().edit().remove(key).commit();
	}

	public static void clearAll() {
		getPrefs().edit().clear().commit();
	}

	public static String getString(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public static String getStringOrNull(String key) {
		return getPrefs().getString(key, null);
	}

	public static int getInt(String key, int defValue) {
		return getPrefs().getInt(key, defValue);
	}

	public static int getIntOrZero(String key) {
		return getPrefs().getInt(key, 0);
	}

	public static long getLongOrZero(String key) {
		return getPrefs().getLong(key, 0L);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	public static boolean getBooleanOrFalse(String key) {
		return getPrefs().getBoolean(key, false);
	}

	private static int getListInt(String key, String defValue) {
		return Integer.parseInt(getPrefs().getString(key, defValue));
	}

	// Account and profile

	/** The login name the user typed: mobile number or fetion number. */
	public static String getAccount() {
		return getString("account", "");
	}

	public static String getPassword() {
		return getString("password", "");
	}

	/** The password as the proxy API takes it (DES, hex). */
	public static String getEncryptedPassword() {
		return DesCipher.encrypt(getPassword());
	}

	/** The user's real name from the profile. */
	public static String getUsername() {
		return getString("name", "");
	}

	public static int getUid() {
		return getIntOrZero("uid");
	}

	public static void setUid(int uid) {
		put("uid", Integer.valueOf(uid));
	}

	public static String getUri() {
		return getString("uri", "");
	}

	public static String getMobile() {
		return getString("mobile", "");
	}

	public static String getNickname() {
		return getString("nickname", "");
	}

	public static String getImpresa() {
		return getString("impresa", "");
	}

	public static void setContactVersion(int version) {
		put("contact_version", Integer.valueOf(version));
	}

	public static void setPersonalVersion(int version) {
		put("personal_version", Integer.valueOf(version));
	}

	public static void setConfigVersion(int version) {
		put("config_version", Integer.valueOf(version));
	}

	// Client and presence

	/** 1 selects the proxy API client (FetionApiClient), 0 the SIP-C client. */
	public static void setFetionApi(int api) {
		put("fetion_api", Integer.valueOf(api));
	}

	public static boolean isFetionApi() {
		return getIntOrZero("fetion_api") == 1;
	}

	public static boolean isHiddenLogin() {
		return getBooleanOrFalse("hidden_login");
	}

	public static boolean isShowBuddyStatus() {
		return getBooleanOrFalse("show_buddy_status");
	}

	public static void setShowBuddyStatus(boolean show) {
		put("show_buddy_status", Boolean.valueOf(show));
	}

	/** Minutes the SIP-C client stays online without activity. */
	public static int getOnlineTime() {
		return getListInt("online_time", "30");
	}

	/** Keep-online minutes of the proxy API client; 0 means no polling. */
	public static int getMiniOnlineTime() {
		return getListInt("mini_online_time", "0");
	}

	public static void setMiniOnlineTime(int minutes) {
		put("mini_online_time", String.valueOf(minutes));
	}

	public static boolean isPollingEnabled() {
		return getMiniOnlineTime() > 0;
	}

	// Messages

	/** true: messages go to the phone's SMS store; false: to the app's own store. */
	public static boolean isMessageStore() {
		return getBoolean("message_store", true);
	}

	public static void setMessageStore(boolean phoneStore) {
		put("message_store", Boolean.valueOf(phoneStore));
	}

	public static boolean isRemovePrefix() {
		return getBooleanOrFalse("remove_prefix");
	}

	/** The column messages are ordered by: "date" or "_id". */
	public static String getMsgOrder() {
		return getString("msg_order", "date");
	}

	// Look

	public static int getTheme() {
		return getListInt("theme", "0");
	}

	/** 0 when the user picked no colour. */
	public static int getPrimaryTextColor() {
		return getIntOrZero("primary_text_color");
	}

	public static int getSecondaryTextColor() {
		return getIntOrZero("secondary_text_color");
	}
}
