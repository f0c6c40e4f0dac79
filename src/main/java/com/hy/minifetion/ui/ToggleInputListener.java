/*
 * Click handler that switches between the input panel and the soft keyboard.
 */
package com.hy.minifetion.ui;

import android.view.View;

/**
 * 打开或关闭输入面板
 */
final class ToggleInputListener implements View.OnClickListener {
    final ChatActivity activity;

    ToggleInputListener(ChatActivity chatActivity) {
        super();
        this.activity = chatActivity;
    }

    @Override
    public final void onClick(View v) {

        if (this.activity.inputPanel.getVisibility() != View.VISIBLE) {
            // 收起键盘，显示面板
            int delay = 0;
            // When hideSoftInput returns true, the panel is shown 100 ms later; otherwise the
            // runnable is posted with no delay.
            if (this.activity.hideSoftInput()) {
                delay = 100;
            }
            this.activity.contentView.postDelayed(new ShowPanelRunnable(this), delay);
        } else {
            // 关闭面板
            this.activity.inputPanel.setVisibility(View.GONE);
            // Closing the panel toggles the soft keyboard, so input returns to typing.
            this.activity.inputMethodManager.toggleSoftInput(0, 0);
        }
    }
}
