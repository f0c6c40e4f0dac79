package com.hy.minifetion.ui;

import android.view.View;

/**
 * Closes the result dialog and adds the buddy when agree is set.
 */
final class ApplyResultClickListener implements View.OnClickListener {
	final ApplyResultDialog dialog;
	final boolean agree;
	final String uri;
	final String name;

	ApplyResultClickListener(ApplyResultDialog resultDialog, boolean agreed, String resultUri,
			String resultName) {
		dialog = resultDialog;
		agree = agreed;
		uri = resultUri;
		name = resultName;
	}

	@Override
	public final void onClick(View v) {
		if (agree) {
			new SendRefreshTask(this).execute(new Void[0]);
		}
		// The dialog finishes straight away, while the task keeps the listener to read the uri
		// and name.
		dialog.finish();
	}
}
