package com.hy.minifetion.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;

/**
 * The settings screen, started for result 2 from the home menu. Plain settings are stored by the
 * preference screen itself (res/xml/preferences.xml); the action rows go to
 * PreferenceActionHandler.
 */
public class MainPreferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	static final String[] ACTION_KEYS = { "export_message", "export_sms", "restore_message", "restore_sms",
			"clear_sms", "clear_all", "notify_test", "switch_api" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		PreferenceActionHandler handler = new PreferenceActionHandler(this);
		for (String key : ACTION_KEYS) {
			findPreference(key).setOnPreferenceClickListener(handler);
		}
		findPreference("forbid_notif").setOnPreferenceClickListener(new PreferenceToggleListener(this));
		ScreenBackgroundPreferenceListener screens = new ScreenBackgroundPreferenceListener(this);
		findPreference("screen_settings").setOnPreferenceClickListener(screens);
		findPreference("backup_settings").setOnPreferenceClickListener(screens);
		findPreference("hidden_login").setOnPreferenceChangeListener(this);
		findPreference("show_icon").setOnPreferenceChangeListener(this);
		showForbidState();
	}

	/**
	 * hidden_login is also kept on the server; switching the status icon off removes it at once.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean on = ((Boolean) newValue).booleanValue();
		if ("hidden_login".equals(preference.getKey())) {
			new PresenceUpdateThread(this, on).start();
		} else if (!on) {
			MiniUtils.cancelNotification(this);
		}
		return true;
	}

	void showForbidState() {
		findPreference("forbid_notif").setSummary(Preferences.getBooleanOrFalse("forbid_mini_notif")
				? "已关闭，点击开启" : "已开启，点击关闭");
	}

	/**
	 * Toggles forbid_mini_notif: switching notifications off asks first (ForbidNotifClickListener),
	 * switching them on again does not.
	 */
	static void toggleNotifications(MainPreferences activity) {
		if (Preferences.getBooleanOrFalse("forbid_mini_notif")) {
			Preferences.put("forbid_mini_notif", Boolean.FALSE);
			activity.showForbidState();
		} else {
			new AlertDialog.Builder(activity).setTitle("新消息通知")
					.setMessage("关闭后收到新消息时本应用不再发出通知。确定关闭吗？")
					.setPositiveButton(R.string.ok, new ForbidNotifClickListener(activity))
					.setNegativeButton(R.string.cancel, null).show();
		}
	}

	/**
	 * After all data is wiped: back to a fresh login screen, nothing of the old task left.
	 */
	static void restartAtLogin(MainPreferences activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
