package com.hy.minifetion.ui;

import android.view.View;

/**
 * Keeps the activity so any click can be forwarded to it.
 */
final class ChatClickListener implements View.OnClickListener {
    final ChatActivity activity;

    ChatClickListener(ChatActivity chatActivity) {
        super();
        this.activity = chatActivity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.exitSelectMode();
    }
}
