/*
 * Click handler that leaves selection mode by calling exitSelectMode on the chat activity.
 */
package com.hy.minifetion.ui;

import android.view.View;

final class CancelSelectListener implements View.OnClickListener {
    final ChatActivity activity;

    CancelSelectListener(ChatActivity chatActivity) {
        super();
        this.activity = chatActivity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.exitSelectMode();
    }
}
