package com.hy.minifetion.ui;

/**
 * Task to notify list data model has changed.
 */
final class NotifyDataChangedTask implements Runnable {
    final FriendListActivity activity;

    NotifyDataChangedTask(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Adapter change notifications have to run on the UI thread.
        activity.adapter.updateRecent();
        activity.adapter.notifyDataSetChanged();
    }
}
