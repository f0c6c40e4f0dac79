package com.hy.minifetion.ui;

import android.content.DialogInterface;

import com.hy.minifetion.sms.SmsMessage;
import com.hy.util.BackgroundExecutor;

final class PopupDeleteMessageListener implements DialogInterface.OnClickListener {
	final PopupActivity activity;
	final SmsMessage sms;

	PopupDeleteMessageListener(PopupActivity paramPopupActivity,
			SmsMessage paramSmsMessage) {
		this.activity = paramPopupActivity;
		this.sms = paramSmsMessage;
	}

	/**
	 * The message leaves the popup at once. Its stored copy is deleted by id on a BackgroundExecutor task.
	 */
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		activity.removeCurrentMessage();
		BackgroundExecutor.execute(new DeleteStoredMessageRunnable(this));
	}
}
