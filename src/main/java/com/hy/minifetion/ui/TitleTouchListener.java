/*
 * On a touch down on the chat title, hides the emotion panel and, when the input method is active,
 * the soft keyboard.
 */
package com.hy.minifetion.ui;

import android.view.MotionEvent;
import android.view.View;

final class TitleTouchListener implements View.OnTouchListener {

	final ChatActivity activity;

	TitleTouchListener(ChatActivity chatActivity) {
		activity = chatActivity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.hideEmotionPanel();
			if (activity.inputMethodManager.isActive()) {
				activity.hideSoftInput();
			}
		}
		// Returning false leaves the touch unconsumed, so the view's own handling still runs.
		return false;
	}
}
