/*
 * Forwards the swipe-to-refresh gesture to FriendListActivity.refreshFriends for the activity
 * given at construction.
 */
package com.hy.minifetion.ui;

final class RefreshListener implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    final FriendListActivity activity;

    RefreshListener(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        FriendListActivity.refreshFriends(activity);
    }
}
