/*
 * Appends one message to ChatActivity's adapter and then selects the last position, count minus
 * one, so the newest message comes into view; with 10 rows after the add, it selects index 9.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.sms.SmsMessage;

/**
 * 添加消息的任务
 */
final class AddMessageRunnable implements Runnable {
    final SmsMessage message;

    final ChatActivity activity;

    AddMessageRunnable(ChatActivity chatActivity, SmsMessage message) {
        super();
        this.activity = chatActivity;
        this.message = message;
    }

    @Override
    public final void run() {
        // 添加一条消息
        this.activity.messageAdapter.addMessage(this.message);
        // 自动滚动到底部
        this.activity.messageListView.setSelection(this.activity.messageAdapter.getCount() - 1);
    }
}
