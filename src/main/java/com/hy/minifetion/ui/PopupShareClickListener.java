/*
 * A click shows ActionHelper's action list for a popup row.
 */
package com.hy.minifetion.ui;

import android.view.View;

import com.hy.minifetion.ActionHelper;
import com.hy.minifetion.data.Buddy;

final class PopupShareClickListener implements View.OnClickListener {
	final PopupActivity activity;
	final ViewHolder item;
	final Buddy entry;

	PopupShareClickListener(PopupActivity popupActivity, ViewHolder viewHolder, Buddy buddy) {
		activity = popupActivity;
		item = viewHolder;
		entry = buddy;
	}

	@Override
	public final void onClick(View v) {
		// The text comes from the row's ViewHolder; the uri and display name come from the Buddy.
		ActionHelper.showActions(activity, item.text, entry.uri, entry.getDisplayName());
	}
}
