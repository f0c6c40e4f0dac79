/*
 * Runs AppDialog.scrollOnUiThread for its dialog each time the timer fires this task.
 */
package com.hy.minifetion.ui;

import java.util.TimerTask;

final class AutoScrollTask extends TimerTask {
	final AppDialog dialog;

	AutoScrollTask(AppDialog paramAppDialog) {
		this.dialog = paramAppDialog;
	}

	public final void run() {
		AppDialog.scrollOnUiThread(this.dialog);
	}
}
