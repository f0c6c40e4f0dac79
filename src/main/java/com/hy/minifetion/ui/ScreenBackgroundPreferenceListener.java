/*
 * Gives a nested PreferenceScreen's dialog the light screen background when that screen is
 * clicked.
 */
package com.hy.minifetion.ui;

import android.preference.Preference;
import android.preference.PreferenceScreen;

final class ScreenBackgroundPreferenceListener implements
		Preference.OnPreferenceClickListener {
	final MainPreferences preferences;

	ScreenBackgroundPreferenceListener(MainPreferences paramMainPreferences) {
		this.preferences = paramMainPreferences;
	}

	/**
	 * The cast means this listener must be attached only to PreferenceScreen items; any other
	 * Preference throws ClassCastException.
	 */
	public final boolean onPreferenceClick(Preference paramPreference) {
		((PreferenceScreen) paramPreference).getDialog().getWindow()
				.setBackgroundDrawableResource(
						android.R.drawable.screen_background_light);
		// Returning false leaves the click unhandled, so default handling goes on.
		return false;
	}
}
