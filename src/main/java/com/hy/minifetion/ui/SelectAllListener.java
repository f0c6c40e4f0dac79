package com.hy.minifetion.ui;

import android.view.View;
import android.widget.Button;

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
        // The adapter gets the new state before the flag flips, so after a click both agree.
        this.activity.messageAdapter.selectAll(!this.activity.allSelected);
        this.activity.allSelected = !this.activity.allSelected;
        ((Button) v).setText(this.activity.allSelected ? "全不选" : "全选");
    }
}
