package com.hy.minifetion.ui;

/**
 * Stops the pull-to-refresh spinner; posted to the UI thread.
 */
final class StopRefreshRunnable implements Runnable {
    final FriendListActivity activity;

    StopRefreshRunnable(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.refreshLayout.setRefreshing(false);
    }
}
