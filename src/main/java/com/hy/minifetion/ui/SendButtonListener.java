/*
 * Click handler that forwards to ChatActivity.handleClick without using the clicked view.
 */
package com.hy.minifetion.ui;

import android.view.View;

final class SendButtonListener implements android.view.View.OnClickListener {

    final ChatActivity activity;

    SendButtonListener(ChatActivity chatActivity) {
        super();
        this.activity = chatActivity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.handleClick();
    }
}
