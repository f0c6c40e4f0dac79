/*
 * Confirm button of a dialog: sends the stored content to the number as a phone SMS through
 * MiniUtils, then clears the chat's input.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;

import com.hy.minifetion.MiniUtils;

final class PhoneSmsConfirmListener implements DialogInterface.OnClickListener {
	final ChatActivity activity;
	final String number;
	final String content;

	PhoneSmsConfirmListener(ChatActivity chatActivity, String smsNumber, String smsContent) {
		activity = chatActivity;
		number = smsNumber;
		content = smsContent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MiniUtils.sendSms(activity, number, content);
		// The input is cleared right after the send call, whatever sendSms does.
		activity.clearInput();
	}
}
