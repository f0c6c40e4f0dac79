package com.hy.minifetion.ui;

import android.view.View;

/*
 * 全选或全不选消息
 */
final class SelectAllListener implements View.OnClickListener {
    final ChatActivity activity;

    SelectAllListener(ChatActivity chatActivity) {
        super();
        this.activity = chatActivity;
    }

    @Override
    public final void onClick(View v) {
        // The adapter tells SelectionChangeListener, which sets allSelected and the button's text.
        this.activity.messageAdapter.selectAll(!this.activity.allSelected);
    }
}
