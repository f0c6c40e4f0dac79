package com.hy.minifetion.ui;

import android.view.View;

final class AvatarClickListener implements View.OnClickListener {
    final FriendViewHolder2 holder;
    final FriendListActivity activity;

    AvatarClickListener(FriendViewHolder2 holder, FriendListActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Clicking the header avatar starts the avatar change flow.
        FriendListActivity.changeAvatar(holder.activity);
    }
}
