/*
 * Holds the dialog, uid and uri captured when the button is wired up, and on click forwards them
 * to the static ApplyDialog.startApply for that one request.
 */
package com.hy.minifetion.ui;

import android.view.View;

/**
 * Reject button: replies to the request with accept false.
 */
final class ApplyRejectClickListener implements View.OnClickListener {
	final int uid;
	final String uri;
	final ApplyDialog dialog;

	ApplyRejectClickListener(ApplyDialog applyDialog, int applyUid, String applyUri) {
		dialog = applyDialog;
		uid = applyUid;
		uri = applyUri;
	}

	@Override
	public final void onClick(View v) {
		ApplyDialog.startApply(dialog, uid, uri, false);
	}
}
