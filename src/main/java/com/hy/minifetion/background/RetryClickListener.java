/*
 * Positive button of the load-failure dialog: reloads backgrounds through the activity that owned
 * the failed task.
 */
package com.hy.minifetion.background;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {

	final BackgroundLoadTask task;

	RetryClickListener(BackgroundLoadTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		task.activity.loadBackgrounds();
	}
}
