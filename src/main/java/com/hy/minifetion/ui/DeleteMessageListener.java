/*
 * Handles the confirmation for deleting one chat message. It deletes the message from the message
 * store by id, then removes the same object from the adapter, so the row stays on screen until the
 * store call returns.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.sms.SmsMessage;

/**
 * 删除消息任务对话框点击监听器
 */
final class DeleteMessageListener implements DialogInterface.OnClickListener {
    final SmsMessage message;

    final ChatActivity activity;

    DeleteMessageListener(ChatActivity chatActivity, SmsMessage message) {
        super();
        this.activity = chatActivity;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
		MiniApp.getMessageStore().deleteById(this.message.getId());
        this.activity.messageAdapter.removeMessage(this.message);
    }
}
