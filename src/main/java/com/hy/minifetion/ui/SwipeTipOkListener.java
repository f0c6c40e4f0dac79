/*
 * Dialog button listener bound to one ChatActivity: pressing the button records send_tips and
 * calls that activity's showToast.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;

import com.hy.minifetion.Preferences;

/**
 * Stores send_tips as true, then shows the tip toast.
 */
final class SwipeTipOkListener implements DialogInterface.OnClickListener {

	final ChatActivity activity;

	SwipeTipOkListener(ChatActivity chatActivity) {
		activity = chatActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Preferences.put("send_tips", Boolean.valueOf(true));
		activity.showToast("\u53f3\u6ed1\u8fd4\u56de\u4e3b\u754c\u9762");
	}
}
