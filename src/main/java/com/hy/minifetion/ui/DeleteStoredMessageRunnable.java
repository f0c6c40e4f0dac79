/*
 * Deletes from the message store the message held by its listener, looked up by that message's id.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.MiniApp;

final class DeleteStoredMessageRunnable implements Runnable {
	final PopupDeleteMessageListener listener;

	DeleteStoredMessageRunnable(PopupDeleteMessageListener paramListener) {
		this.listener = paramListener;
	}

	public final void run() {
		MiniApp.getMessageStore().deleteById(this.listener.sms.getId());
	}
}
