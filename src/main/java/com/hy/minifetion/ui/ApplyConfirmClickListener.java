package com.hy.minifetion.ui;

import android.view.View;

/**
 * Accept button: replies to the request with sendNotice true.
 */
final class ApplyConfirmClickListener implements View.OnClickListener {
	final ApplyDialog dialog;
	final int type;
	final String number;

	ApplyConfirmClickListener(ApplyDialog applyDialog, int applyType, String applyNumber) {
		dialog = applyDialog;
		type = applyType;
		number = applyNumber;
	}

	@Override
	public final void onClick(View v) {
		ApplyDialog.startApply(dialog, type, number, true);
	}
}
