package com.hy.minifetion.ui;

final class PopupCloseRunnable implements Runnable {

	final PopupActivity activity;

	PopupCloseRunnable(PopupActivity paramPopupActivity) {
		this.activity = paramPopupActivity;
	}

	/**
	 * Calls access$000 on the popup when run.
	 */
	public final void run() {
		PopupActivity.access$000(activity);
	}
}
