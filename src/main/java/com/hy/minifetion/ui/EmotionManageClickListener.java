/*
 * Dialog button handler that opens EmotionManageActivity from the chat as a request for a result.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.hy.minifetion.emotion.EmotionManageActivity;

final class EmotionManageClickListener implements DialogInterface.OnClickListener {

	final ChatActivity activity;

	 EmotionManageClickListener(ChatActivity chatActivity) {
		activity = chatActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, EmotionManageActivity.class);
		// Request code 3 tags the result that comes back to the chat.
		activity.startActivityForResult(intent, 3);
	}
}
