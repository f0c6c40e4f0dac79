package com.hy.minifetion.ui;

final class PopupRefreshRunnable implements Runnable {
	final PopupSmsReceiver receiver;

	PopupRefreshRunnable(PopupSmsReceiver smsReceiver) {
		receiver = smsReceiver;
	}

	@Override
	public final void run() {
		// Rebuilds the popup list through the receiver's activity.
		PopupActivity.refreshList(receiver.activity);
	}
}
