/*
 * Routes three app broadcasts to the open chat: received and sent messages for the chat's current
 * number are appended, and an emotion update reloads the emotion set.
 */
package com.hy.minifetion.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hy.minifetion.AppState;
import com.hy.minifetion.MiniApp;
import com.hy.minifetion.sms.SmsMessage;

final class ChatMessageReceiver extends BroadcastReceiver {

	final ChatActivity activity;

	ChatMessageReceiver(ChatActivity chatActivity) {
		super();
		activity = chatActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("minifetion.SMS_RECEIVED".equals(intent.getAction())) {
			SmsMessage sms = (SmsMessage) intent.getExtras().get(
					"sms");
			// Messages for any other number are ignored, so only the open conversation grows.
			if (activity.getCurrentNumber().equals(sms.getNumber())) {
				activity.addMessage(sms);

				// Read marking happens only while AppState.isChatForeground() is set, and it covers both the
				// message and its thread.
				if (AppState.isChatForeground()) {
					MiniApp.getMessageStore().markReadById(sms.id);
					ChatActivity.markThreadRead(activity, sms.threadId);
				}
			}
		} else if ("minifetion.MSG_SENT".equals(intent.getAction())) {
			SmsMessage sms = (SmsMessage) intent.getExtras().get(
					"sms");
			// Sends flagged FromChatActivity are skipped here; only sends reported from elsewhere
			// are appended.
			if (!intent.getExtras().getBoolean("FromChatActivity")
					&& activity.getCurrentNumber().equals(sms.getNumber())) {
				activity.addMessage(sms);
			}
		} else if ("minifetion.EMOTION_UPDATED".equals(intent.getAction())) {
			activity.reloadEmotions();
		}
	}
}
