package com.hy.minifetion.ui;

import android.view.View;

import com.hy.minifetion.data.Buddy;

/**
 * Delete button handler for a popup buddy entry.
 */
final class PopupDeleteClickListener implements View.OnClickListener {
	final PopupActivity activity;
	final Buddy entry;

	PopupDeleteClickListener(PopupActivity popupActivity, Buddy buddy) {
		activity = popupActivity;
		entry = buddy;
	}

	@Override
	public final void onClick(View v) {
		// Makes the same handleEntry call as the open button.
		PopupActivity.handleEntry(activity, entry);
	}
}
