/*
 * When run, sets the import task's progress bar maximum to its maxValue.
 */
package com.hy.minifetion.data;

final class ProgressUpdater implements Runnable {

	final ImportMessagesTask dialog;

	ProgressUpdater(ImportMessagesTask dialog) {
		this.dialog = dialog;
	}

	public final void run() {
		dialog.progressBar.setMax(dialog.maxValue);
	}
}
