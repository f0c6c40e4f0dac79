package com.hy.minifetion.ui;

import android.view.View;

import com.hy.minifetion.Preferences;
import com.hy.minifetion.api.FetionClient;
import com.hy.util.BackgroundExecutor;

final class StatusClickListener implements View.OnClickListener {
    final HeaderViewHolder holder;
    final FriendListActivity activity;

    StatusClickListener(HeaderViewHolder holder, FriendListActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FetionClient fetion = FriendListActivity.getClient();
        // State 1 (online) logs out on a background thread. Any other state goes online, first
        // setting mini online time to 5 when polling is off.
        if (fetion.getState() == 1) {
            BackgroundExecutor.execute(new LogoutRunnable(this, fetion));
        } else {
            if (!Preferences.isPollingEnabled()) {
                Preferences.setMiniOnlineTime(5);
            }
            holder.activity.goOnline();
        }
    }
}
