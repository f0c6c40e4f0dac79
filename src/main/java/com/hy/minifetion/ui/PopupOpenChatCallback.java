/*
 * When onExit fires, leaves the popup for a chat or for the friend list, and always finishes the
 * popup activity.
 */
package com.hy.minifetion.ui;

import android.content.Intent;

import com.hy.minifetion.data.Buddy;
import com.hy.util.KeyguardCallback;

final class PopupOpenChatCallback implements KeyguardCallback {
	final PopupActivity activity;
	final Buddy friend;

	PopupOpenChatCallback(PopupActivity paramPopupActivity,
			Buddy paramBuddy) {
		this.activity = paramPopupActivity;
		this.friend = paramBuddy;
	}

	@Override
	public final void onExit() {
		Intent localIntent;
		// With exactly one message the chat with this friend opens through the
		// minifetion.OPEN_CHAT action and messages are marked read; with any other count the
		// friend list opens and nothing is marked.
		if (this.activity.messages.size() == 1) {
			localIntent = new Intent("minifetion.OPEN_CHAT");
			localIntent.putExtra("friend", this.friend);
			activity.markMessagesRead();
		} else {
			localIntent = new Intent(this.activity, FriendListActivity.class);
		}
		this.activity.startActivity(localIntent);
		this.activity.finish();
	}
}
