/*
 * A long press on a popup row deletes the message held in that row's ViewHolder; returning true
 * marks the long press as consumed.
 */
package com.hy.minifetion.ui;

import android.view.View;

final class DeleteOnLongClickListener implements View.OnLongClickListener {
	final PopupActivity activity;
	final ViewHolder holder;

	DeleteOnLongClickListener(ViewHolder viewHolder, PopupActivity popupActivity) {
		holder = viewHolder;
		activity = popupActivity;
	}

	@Override
	public final boolean onLongClick(View v) {
		activity.deleteItem(holder.message);
		return true;
	}
}
