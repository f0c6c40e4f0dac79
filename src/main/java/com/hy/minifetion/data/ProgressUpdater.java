package com.hy.minifetion.data;

/**
 * Applies maxValue to the dialog's progress bar when posted.
 */
final class ProgressUpdater implements Runnable {

	final DownloadDialog dialog;

	ProgressUpdater(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	public final void run() {
		dialog.progressBar.setMax(dialog.maxValue);
	}
}
