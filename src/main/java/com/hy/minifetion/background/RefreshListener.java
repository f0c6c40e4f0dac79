package com.hy.minifetion.background;

import android.support.v4.widget.s;

final class RefreshListener implements s {

	final BackgroudActivity activity;

	RefreshListener(BackgroudActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reloads the background list whenever this callback fires.
	 */
	@Override
	public final void a() {
		activity.loadBackgrounds();
	}
}
