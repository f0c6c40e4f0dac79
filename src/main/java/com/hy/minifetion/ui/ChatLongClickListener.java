/*
 * Long-press handler that calls backToMain on the chat activity and returns true, which consumes
 * the long press.
 */
package com.hy.minifetion.ui;

import android.view.View;

final class ChatLongClickListener implements View.OnLongClickListener {
    final ChatActivity activity;

    ChatLongClickListener(ChatActivity chatActivity) {
        super();
        this.activity = chatActivity;
    }

    @Override
    public final boolean onLongClick(View v) {
        this.activity.backToMain();
        return true;
    }
}
