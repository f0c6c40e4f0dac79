/*
 * Cancels notification id 2 when the dialog is cancelled, for example by Back, matching what
 * NotificationCancelClickListener does on a button tap.
 */
package com.hy.minifetion.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

final class NotificationCancelListener implements DialogInterface.OnCancelListener {
	final PreferenceActionHandler owner;

	NotificationCancelListener(PreferenceActionHandler paramOwner) {
		this.owner = paramOwner;
	}

	public final void onCancel(
			DialogInterface paramDialogInterface) {
		((NotificationManager) this.owner.preferences
				.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
	}
}
