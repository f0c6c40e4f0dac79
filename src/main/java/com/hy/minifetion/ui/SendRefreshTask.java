package com.hy.minifetion.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.data.Buddy;

/**
 * Saves the uri and name as a buddy and asks lists to refresh.
 */
final class SendRefreshTask extends AsyncTask {
	final ApplyResultClickListener holder;

	 SendRefreshTask(ApplyResultClickListener listener) {
		super();
		holder = listener;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		Buddy buddy = new Buddy();
		buddy.uri = holder.uri;
		buddy.localName = holder.name;
		MiniApp.getClient().refreshBuddy(buddy);
		holder.dialog.sendBroadcast(new Intent("minifetion.REFRESH_LIST"));
		return 0;
	}
}
