package com.hy.minifetion.ui;

final class PopupCloseRunnable implements Runnable {

	final PopupActivity activity;

	PopupCloseRunnable(PopupActivity paramPopupActivity) {
		this.activity = paramPopupActivity;
	}

	/**
	 * Closes the popup if no message is left.
	 */
	public final void run() {
		PopupActivity.closeIfEmpty(activity);
	}
}
