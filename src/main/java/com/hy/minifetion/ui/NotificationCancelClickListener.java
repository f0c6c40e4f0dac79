/*
 * Cancels notification id 2 when the dialog's button is tapped; NotificationCancelListener does
 * the same when the dialog is cancelled.
 */
package com.hy.minifetion.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

final class NotificationCancelClickListener implements DialogInterface.OnClickListener {
	final PreferenceActionHandler owner;

	NotificationCancelClickListener(PreferenceActionHandler paramOwner) {
		this.owner = paramOwner;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		((NotificationManager) this.owner.preferences
				.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
	}
}
