/*
 * Opens the popup's menu through PopupActivity.showMenu when its view is long-pressed.
 */
package com.hy.minifetion.ui;

import android.view.View;

final class PopupLongClickListener implements View.OnLongClickListener {
	final PopupActivity activity;

	PopupLongClickListener(PopupActivity paramPopupActivity) {
		this.activity = paramPopupActivity;
	}

	/**
	 * Returning true consumes the long press after showMenu.
	 */
	public final boolean onLongClick(View paramView) {
		PopupActivity.showMenu(this.activity);
		return true;
	}
}
