/*
 * Opens the current user's own profile when the header's user info area is tapped, by passing
 * Buddy.getSelf to showBuddy with the holder's activity.
 */
package com.hy.minifetion.ui;

import android.view.View;

import com.hy.minifetion.data.Buddy;

final class UserInfoClickListener implements View.OnClickListener {
    final HeaderViewHolder holder;
    final FriendListActivity activity;

    UserInfoClickListener(HeaderViewHolder holder, FriendListActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FriendListActivity.showBuddy(holder.activity, Buddy.getSelf());
    }
}
