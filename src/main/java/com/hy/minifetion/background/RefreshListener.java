/*
 * Forwards the swipe-to-refresh gesture to the activity, which reloads the background list.
 */
package com.hy.minifetion.background;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

	final BackgroudActivity activity;

	RefreshListener(BackgroudActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		activity.loadBackgrounds();
	}
}
