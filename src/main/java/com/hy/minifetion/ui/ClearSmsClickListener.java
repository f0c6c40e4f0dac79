/*
 * Deletes every stored message after a confirm tap and reports it with a toast.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.data.MessageDatabase;

final class ClearSmsClickListener implements DialogInterface.OnClickListener {
	final PreferenceActionHandler owner;

	ClearSmsClickListener(PreferenceActionHandler paramOwner) {
		this.owner = paramOwner;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// Constructing the helper makes sure the shared database is open.
		new MessageDatabase();
		// A null where-clause and null arguments make delete remove every row of the "message"
		// table.
		MessageDatabase.db.delete("message", null, null);
		MiniUtils.showToast(this.owner.preferences, "短信已清空");
	}
}
