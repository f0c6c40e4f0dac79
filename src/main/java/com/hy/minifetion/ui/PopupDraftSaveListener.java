/*
 * Dialog button listener that keeps a typed reply as a draft for the message's sender number. It
 * holds the activity, the message and the text captured when the reply dialog was built.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;

import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.sms.SmsMessage;

final class PopupDraftSaveListener implements DialogInterface.OnClickListener {
	final PopupActivity activity;
	final SmsMessage sms;
	/**
	 * The reply text as read when the dialog opened, so later edits in the input box are not seen
	 * here.
	 */
	final String text;

	PopupDraftSaveListener(PopupActivity paramPopupActivity,
			SmsMessage paramSmsMessage, String paramString) {
		this.activity = paramPopupActivity;
		this.sms = paramSmsMessage;
		this.text = paramString;
	}

	/**
	 * Stores the text under the sender's number through updateMessage. The popup stays
	 * open.
	 */
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		FriendDatabase.getInstance().updateMessage(this.sms.number,
				this.text);
	}
}
