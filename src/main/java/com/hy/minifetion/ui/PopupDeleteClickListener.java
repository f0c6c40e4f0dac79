/*
 * A click deletes the message held in this row's ViewHolder through the popup activity, the same
 * call the long-press handler makes.
 */
package com.hy.minifetion.ui;

import android.view.View;

final class PopupDeleteClickListener implements View.OnClickListener {
	final PopupActivity activity;
	final ViewHolder holder;

	PopupDeleteClickListener(PopupActivity popupActivity, ViewHolder viewHolder) {
		activity = popupActivity;
		holder = viewHolder;
	}

	@Override
	public final void onClick(View v) {
		activity.deleteItem(holder.message);
	}
}
