package com.hy.minifetion.ui;

import com.hy.minifetion.MiniApp;

final class PopupForwardRunnable implements Runnable {
	final PopupForwardListener listener;

	PopupForwardRunnable(PopupForwardListener paramPopupForwardListener) {
		this.listener = paramPopupForwardListener;
	}

	/**
	 * Deletes the message by its id from the message store.
	 */
	public final void run() {
		MiniApp.getMessageStore().deleteById(this.listener.sms.getId());
	}
}
