/*
 * Handles picking a backup file from a list: it asks for confirmation, naming the file and whether
 * the app's message store or the system SMS store receives it, and passes the choice to
 * RestoreConfirmClickListener.
 */
package com.hy.minifetion.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hy.minifetion.R;

import java.io.File;

final class RestoreSourceClickListener implements DialogInterface.OnClickListener {
	final boolean appSource;
	final File dir;
	final String[] files;
	final PreferenceActionHandler owner;

	RestoreSourceClickListener(PreferenceActionHandler paramOwner, boolean paramBoolean,
			String[] paramArrayOfString, File paramFile) {
		this.owner = paramOwner;
		this.appSource = paramBoolean;
		this.files = paramArrayOfString;
		this.dir = paramFile;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		String target;
		if (this.appSource)
			target = "应用消息库";
		else
			target = "系统短信库";
		// The tapped position indexes files directly, so the list shown must be built from this
		// same array in the same order.
		String fileName = this.files[paramInt];
		new AlertDialog.Builder(owner.preferences).setTitle("恢复短信")
				.setMessage(
						"将从" + fileName + "文件导入短信到" + target
								+ "，导入时会忽略已存在的重复短信。")
				.setPositiveButton(R.string.ok,
						new RestoreConfirmClickListener(this, fileName)).setNegativeButton(R.string.cancel, null)
				.show();
		// The picker is closed even if the confirm dialog is later cancelled, so choosing again
		// means reopening it.
		paramDialogInterface.dismiss();
	}
}
