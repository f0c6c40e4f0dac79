/*
 * Forwards a tap on the popup's reply view to PopupActivity.reply.
 */
package com.hy.minifetion.ui;

import android.view.View;

final class PopupReplyClickListener implements View.OnClickListener {
	final PopupActivity activity;

	PopupReplyClickListener(PopupActivity paramPopupActivity) {
		this.activity = paramPopupActivity;
	}

	/**
	 * A tap offers the reply choices.
	 */
	public final void onClick(View paramView) {
		PopupActivity.reply(activity);
	}
}
