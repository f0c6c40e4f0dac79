/*
 * Watches the popup's reply input and, on the first change to its text, brings the client online
 * if a network is up and schedules ClearLocksReceiver.
 */
package com.hy.minifetion.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.MiniUtils;
import com.hy.util.ClearLocksReceiver;

final class PopupTextWatcher implements TextWatcher {
	final PopupActivity activity;
	/**
	 * Starts false and is set by the first onTextChanged; it is never reset, so later edits do
	 * nothing for as long as this watcher lives.
	 */
	private boolean changed;

	PopupTextWatcher(PopupActivity paramPopupActivity) {
		this.activity = paramPopupActivity;
		changed = false;
	}

	public final void afterTextChanged(Editable paramEditable) {
	}

	public final void beforeTextChanged(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, int paramInt3) {
	}

	// Reacts only to the first edit.
	public final void onTextChanged(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, int paramInt3) {
		// The test and set happen in one place, so a watcher connects and schedules at most once.
		if (!changed) {
			changed = true;
			// Going online (connect) happens only with a network, but
			// ClearLocksReceiver.schedule(activity, 600) runs either way.
			if (MiniUtils.isNetworkAvailable())
				MiniApp.getClient().connect();
			ClearLocksReceiver.schedule(activity, 600);
		}
	}
}
