package com.hy.minifetion.ui;

import android.content.DialogInterface;

import com.hy.minifetion.data.ImportMessagesTask;
import com.hy.minifetion.data.MessageDatabase;
import com.hy.minifetion.sms.SmsProvider;

import java.io.File;

final class RestoreConfirmClickListener implements DialogInterface.OnClickListener {
	final String fileName;
	final RestoreSourceClickListener parent;

	RestoreConfirmClickListener(RestoreSourceClickListener parent,
			String fileName) {
		this.parent = parent;
		this.fileName = fileName;
	}

	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// The file is resolved under the chosen dir. When appSource is true it is imported through
		// ImportMessagesTask; otherwise SmsProvider.importAsync takes it.
		File file = new File(parent.dir, fileName);
		if (parent.appSource)
		{
			MessageDatabase localDatabase = new MessageDatabase();
			MainPreferences mainactivity = parent.owner.preferences;
			new ImportMessagesTask(localDatabase, mainactivity, file).execute(new Void[0]);
		}
		else {
			new SmsProvider().importAsync(parent.owner.preferences, file);
		}
	}
}
