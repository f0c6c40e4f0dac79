/*
 * Sends the reply to a contact request on a background thread and, when accepting, also adds the
 * contact through the client and broadcasts minifetion.REFRESH_LIST so lists reload.
 */
package com.hy.minifetion.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.api.FetionClient;
import com.hy.minifetion.data.Buddy;

final class ApplyTask extends AsyncTask {
	final int uid;
	final ApplyDialog dialog;
	final String uri;
	final boolean accept;
	FetionClient client;

	 ApplyTask(ApplyDialog applyDialog, int applyUid, String applyUri, boolean accepted) {
		super();
		// The client is fetched once, at construction, and used later on the background thread.
		client = MiniApp.getClient();
		dialog = applyDialog;
		uid = applyUid;
		uri = applyUri;
		accept = accepted;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		int result = client.replyApplication(uid, uri, accept);
		if (accept) {
			// Only the id and uri are filled in, so refreshBuddy gets no local name here.
			Buddy buddy = new Buddy();
			buddy.id = uid;
			buddy.uri = uri;
			client.refreshBuddy(buddy);
			dialog.sendBroadcast(new Intent("minifetion.REFRESH_LIST"));
		}
		// The result of replyApplication is returned whether or not a buddy was added.
		return result;
	}
}
