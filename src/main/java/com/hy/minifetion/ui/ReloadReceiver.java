package com.hy.minifetion.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The friend list's REFRESH_LIST receiver: rebuilds the list from the database.
 */
final class ReloadReceiver extends BroadcastReceiver {
    final FriendListActivity activity;

    ReloadReceiver(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.handler.post(new ReloadRunnable(this));
    }
}
