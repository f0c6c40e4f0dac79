/*
 * Sends a reply SMS from the popup once the user confirms in a dialog; the message and the text
 * are fixed when the listener is built.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.sms.SmsMessage;

final class PopupReplyListener implements DialogInterface.OnClickListener {
	final PopupActivity activity;
	final SmsMessage sms;
	final String text;

	PopupReplyListener(PopupActivity paramPopupActivity,
			SmsMessage paramSmsMessage, String paramString) {
		this.activity = paramPopupActivity;
		this.sms = paramSmsMessage;
		this.text = paramString;
	}

	/**
	 * Sends the text to sms.number, then clears the reply input and closes the popup.
	 */
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		MiniUtils.sendSms(activity, sms.number, text);
		// The result of sendSms is not checked before the input is cleared and the popup closes.
		activity.replyInput.setText("");
		activity.closePopup();
	}
}
