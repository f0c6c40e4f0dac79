package com.hy.minifetion.ui;

import android.view.View;

/**
 * Closes the result dialog and adds the buddy when sendNotice is set.
 */
final class ApplyResultClickListener implements View.OnClickListener {
	final ApplyResultDialog dialog;
	final boolean sendNotice;
	final String number;
	final String content;

	ApplyResultClickListener(ApplyResultDialog resultDialog, boolean notice, String resultNumber,
			String resultContent) {
		dialog = resultDialog;
		sendNotice = notice;
		number = resultNumber;
		content = resultContent;
	}

	@Override
	public final void onClick(View v) {
		if (sendNotice) {
			new SendRefreshTask(this).execute(new Void[0]);
		}
		// The dialog finishes straight away, while the task keeps the listener to read the number
		// and content.
		dialog.finish();
	}
}
