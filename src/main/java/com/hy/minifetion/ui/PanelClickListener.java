/*
 * Click handler that passes each click and its view to ChatActivity.onPanelClick.
 */
package com.hy.minifetion.ui;

import android.view.View;

final class PanelClickListener implements View.OnClickListener {
    final ChatActivity activity;

    PanelClickListener(ChatActivity chatActivity) {
        super();
        this.activity = chatActivity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onPanelClick(v);
    }
}
