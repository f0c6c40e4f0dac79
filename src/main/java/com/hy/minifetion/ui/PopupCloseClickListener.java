/*
 * Click listener for the popup's close button: it holds the PopupActivity it was built with and
 * ends it through closePopup.
 */
package com.hy.minifetion.ui;

import android.view.View;

final class PopupCloseClickListener implements View.OnClickListener {

	final PopupActivity activity;

	PopupCloseClickListener(PopupActivity paramPopupActivity) {
		this.activity = paramPopupActivity;
	}

	/**
	 * A tap closes the popup.
	 */
	public final void onClick(View paramView) {
		this.activity.closePopup();
	}
}
