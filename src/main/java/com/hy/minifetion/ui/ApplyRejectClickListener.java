package com.hy.minifetion.ui;

import android.view.View;

/**
 * Reject button: replies to the request with sendNotice false.
 */
final class ApplyRejectClickListener implements View.OnClickListener {
	final int type;
	final String number;
	final ApplyDialog dialog;

	ApplyRejectClickListener(ApplyDialog applyDialog, int applyType, String applyNumber) {
		dialog = applyDialog;
		type = applyType;
		number = applyNumber;
	}

	@Override
	public final void onClick(View v) {
		ApplyDialog.startApply(dialog, type, number, false);
	}
}
