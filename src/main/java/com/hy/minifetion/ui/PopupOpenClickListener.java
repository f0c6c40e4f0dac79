/*
 * On click, passes the popup activity and the Buddy captured at creation to the static
 * PopupActivity.handleEntry.
 */
package com.hy.minifetion.ui;

import android.view.View;

import com.hy.minifetion.data.Buddy;

final class PopupOpenClickListener implements View.OnClickListener {
	final PopupActivity activity;
	final Buddy entry;

	PopupOpenClickListener(PopupActivity popupActivity, Buddy buddy) {
		activity = popupActivity;
		entry = buddy;
	}

	@Override
	public final void onClick(View v) {
		PopupActivity.handleEntry(activity, entry);
	}
}
