/*
 * Holds the dialog, uid and uri captured when the button is wired up, and on click forwards them
 * to the static ApplyDialog.startApply for that one request.
 */
package com.hy.minifetion.ui;

import android.view.View;

/**
 * Accept button: replies to the request with accept true.
 */
final class ApplyConfirmClickListener implements View.OnClickListener {
	final ApplyDialog dialog;
	final int uid;
	final String uri;

	ApplyConfirmClickListener(ApplyDialog applyDialog, int applyUid, String applyUri) {
		dialog = applyDialog;
		uid = applyUid;
		uri = applyUri;
	}

	@Override
	public final void onClick(View v) {
		ApplyDialog.startApply(dialog, uid, uri, true);
	}
}
