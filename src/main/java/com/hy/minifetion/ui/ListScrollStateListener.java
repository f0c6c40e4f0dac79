/*
 * Feeds list scroll-state changes into a ScrollIdleState; scroll positions are ignored.
 */
package com.hy.minifetion.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * Reports to the ScrollIdleState whether the list is idle.
 */
final class ListScrollStateListener implements OnScrollListener {
	final ScrollIdleState holder;

	ListScrollStateListener(ScrollIdleState scrollState) {
		holder = scrollState;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// A fling matches neither branch and leaves the last value, which after a touch scroll is
		// false.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			holder.setIdle(true);
		} else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			holder.setIdle(false);
		}
	}
}
