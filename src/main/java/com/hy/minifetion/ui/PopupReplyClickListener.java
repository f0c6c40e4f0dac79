package com.hy.minifetion.ui;

import android.view.View;

final class PopupReplyClickListener implements View.OnClickListener {
	final PopupActivity activity;

	PopupReplyClickListener(PopupActivity paramPopupActivity) {
		this.activity = paramPopupActivity;
	}

	/**
	 * A tap calls access$300 on the popup.
	 */
	public final void onClick(View paramView) {
		PopupActivity.access$300(activity);
	}
}
