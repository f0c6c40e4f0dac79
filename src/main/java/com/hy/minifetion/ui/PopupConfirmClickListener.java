package com.hy.minifetion.ui;

import android.view.View;

final class PopupConfirmClickListener implements View.OnClickListener {

	final PopupActivity activity;

	PopupConfirmClickListener(PopupActivity paramPopupActivity) {
		this.activity = paramPopupActivity;
	}

	/**
	 * A tap closes the popup.
	 */
	public final void onClick(View paramView) {
		this.activity.closePopup();
	}
}
