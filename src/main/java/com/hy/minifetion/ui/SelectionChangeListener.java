/*
 * Reacts to selection count changes reported through OnCountChangedListener. It labels the delete
 * button with the selected count and enables it only when that count is above 0. It also records
 * in the activity whether every item is selected and sets the select-all button's text to match.
 */
package com.hy.minifetion.ui;

import android.widget.Button;

import com.hy.minifetion.sms.OnCountChangedListener;

/*
 * 选择的消息发生变化时改变按钮的状态
 */
final class SelectionChangeListener implements OnCountChangedListener {
    final ChatActivity activity;

    final Button deleteButton;

    final Button selectAllButton;

    SelectionChangeListener(ChatActivity chatActivity, Button button1,
            Button button2) {
        super();
        this.activity = chatActivity;
        this.deleteButton = button1;
        this.selectAllButton = button2;
    }

    @Override
    public final void onCountChanged(int all, int selected) {
        this.deleteButton.setText("删除 (" + selected + ")");
        this.deleteButton.setEnabled(selected > 0);

        // SelectAllListener reads this flag to choose the next toggle; with 0 items and 0
        // selected, the flag is true and the button offers to deselect all.
        this.activity.allSelected = selected == all;
        this.selectAllButton.setText(this.activity.allSelected ? "全不选" : "全选");
    }
}
