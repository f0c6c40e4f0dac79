/*
 * Handles a tap in the backup dialog by starting an export chosen by the type fixed at
 * construction, but only when external storage is mounted.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;
import android.os.Environment;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.data.ExportMessagesTask;
import com.hy.minifetion.data.MessageDatabase;
import com.hy.minifetion.sms.SmsProvider;

/**
 * The type picks the action. "export_message" exports the app's messages; any other value goes to
 * SmsProvider.exportAsync.
 */
final class BackupTypeClickListener implements DialogInterface.OnClickListener {
	final PreferenceActionHandler owner;

	BackupTypeClickListener(PreferenceActionHandler paramOwner, final String paramString) {
		this.owner = paramOwner;
		this.type = paramString;
	}

	final String type;

	public final void onClick(android.content.DialogInterface paramDialogInterface, int paramInt) {
		MessageDatabase localDatabase;
		// Only the exact state "mounted" passes, so read-only, removed or unmounted storage stops
		// here with a dialog and no export starts.
		if (!"mounted".equals(Environment.getExternalStorageState())) {
			MiniUtils.showMessageDialogOnUiThread(owner.preferences, "SD卡不可用");
		} else if (this.type.equals("export_message")) {
			localDatabase = new MessageDatabase();
			MainPreferences mainactivity = owner.preferences;
			new ExportMessagesTask(localDatabase, mainactivity).execute(new Void[0]);
		} else {
			new SmsProvider().exportAsync(owner.preferences);
		}
	}
}
