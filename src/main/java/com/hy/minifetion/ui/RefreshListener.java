package com.hy.minifetion.ui;

final class RefreshListener implements android.support.v4.widget.s {
    final FriendListActivity activity;

    RefreshListener(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        // Starts a friend refresh for the owning activity.
        FriendListActivity.refreshFriends(activity);
    }
}
