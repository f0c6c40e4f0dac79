/*
 * Turns mini notifications off in the stored preferences when the dialog button is tapped, then
 * refreshes the shown state.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;

import com.hy.minifetion.Preferences;

/**
 * Sets forbid_mini_notif to true; MainPreferences.toggleNotifications sets it back to false.
 */
final class ForbidNotifClickListener implements DialogInterface.OnClickListener {

	final MainPreferences preferences;

	ForbidNotifClickListener(MainPreferences paramMainPreferences) {
		this.preferences = paramMainPreferences;
	}

	public final void onClick(
			DialogInterface paramDialogInterface, int paramInt) {
		Preferences.put("forbid_mini_notif", Boolean.valueOf(true));
		// Runs after the put so that showForbidState sees the value just stored.
		preferences.showForbidState();
	}
}
