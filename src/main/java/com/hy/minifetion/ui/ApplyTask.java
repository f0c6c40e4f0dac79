package com.hy.minifetion.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.api.FetionClient;
import com.hy.minifetion.data.Buddy;

/**
 * Sends the reply to a buddy request on a background thread.
 */
final class ApplyTask extends AsyncTask {
	final int type;
	final ApplyDialog dialog;
	final String number;
	final boolean sendNotice;
	FetionClient store;

	 ApplyTask(ApplyDialog applyDialog, int applyType, String applyNumber, boolean notice) {
		super();
		store = MiniApp.getClient();
		dialog = applyDialog;
		type = applyType;
		number = applyNumber;
		sendNotice = notice;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		int result = store.replyApplication(type, number, sendNotice);
		// Only an accepted request adds the buddy locally and broadcasts a list refresh.
		if (sendNotice) {
			Buddy buddy = new Buddy();
			buddy.id = type;
			buddy.uri = number;
			store.refreshBuddy(buddy);
			dialog.sendBroadcast(new Intent("minifetion.REFRESH_LIST"));
		}
		// The result of replyApplication is returned whether or not a buddy was added.
		return result;
	}
}
