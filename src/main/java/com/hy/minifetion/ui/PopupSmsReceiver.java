package com.hy.minifetion.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hy.minifetion.sms.SmsMessage;

/**
 * The popup's minifetion.SMS_RECEIVED receiver: a message that comes while the popup is open joins
 * its list, and the rows are rebuilt.
 */
final class PopupSmsReceiver extends BroadcastReceiver {
	final PopupActivity activity;

	PopupSmsReceiver(PopupActivity popupActivity) {
		activity = popupActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.messages.add((SmsMessage) intent.getSerializableExtra("sms"));
		activity.handler.post(new PopupRefreshRunnable(this));
	}
}
