/*
 * Forwards a tap on the header's avatar image to FriendListActivity.changeAvatar, using the
 * activity held by the HeaderViewHolder that registered this listener.
 */
package com.hy.minifetion.ui;

import android.view.View;

final class AvatarClickListener implements View.OnClickListener {
    final HeaderViewHolder holder;
    final FriendListActivity activity;

    AvatarClickListener(HeaderViewHolder holder, FriendListActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FriendListActivity.changeAvatar(holder.activity);
    }
}
