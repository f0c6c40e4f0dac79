/*
 * Wipes local account data after a confirm tap, disconnecting the client first and ending with the
 * app restarted at login.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.data.FriendDatabase;

import java.io.File;

final class ClearAllDataClickListener implements DialogInterface.OnClickListener {

	final PreferenceActionHandler owner;

	ClearAllDataClickListener(PreferenceActionHandler paramOwner) {
		this.owner = paramOwner;
	}

	/**
	 * Clears the preferences, the friend database and every .png in the app's files directory,
	 * then calls restartAtLogin.
	 */
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) 
	{
		MiniApp.getClient().disconnect();
		Preferences.clearAll();
		FriendDatabase.getInstance().clearAll();
		// listFiles gives null if the directory can't be listed, so deletion is skipped; only
		// names ending in ".png" are deleted, and a failed delete goes unreported.
		File[] files = owner.preferences.getFilesDir().listFiles();
		if (files != null) {
			int i = files.length;
			for (int j = 0; j < i; j++) {
				File file = files[j];
				if (!file.getName().endsWith(".png"))
					continue;
				file.delete();
			}
		}
		MainPreferences.restartAtLogin(owner.preferences);
	}
}
