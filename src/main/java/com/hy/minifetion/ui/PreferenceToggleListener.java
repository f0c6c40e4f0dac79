package com.hy.minifetion.ui;

import android.preference.Preference;

final class PreferenceToggleListener implements
		Preference.OnPreferenceClickListener {
	final MainPreferences preferences;

	PreferenceToggleListener(MainPreferences mainPreferences) {
		this.preferences = mainPreferences;
	}

	/**
	 * Returning true marks the click as handled after toggleNotifications has run.
	 */
	@Override
	public final boolean onPreferenceClick(Preference paramPreference) {
		MainPreferences.toggleNotifications(preferences);
		return true;
	}
}
