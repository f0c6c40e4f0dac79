/*
 * Runnable that copies the import task's total into its progress bar's maximum.
 */
package com.hy.minifetion.sms;

final class ProgressMaxUpdater implements Runnable {
	final SmsImportTask task;

	ProgressMaxUpdater(SmsImportTask task) {
		this.task = task;
	}

	public final void run() {
		task.progress.setMax(task.total);
	}
}
