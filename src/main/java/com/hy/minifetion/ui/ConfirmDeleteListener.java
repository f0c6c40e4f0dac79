package com.hy.minifetion.ui;

import android.content.DialogInterface;

import java.util.List;

/**
 * 确认删除消息
 */
final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final List messages;

    final DeleteMessagesDialog dialog;

    ConfirmDeleteListener(DeleteMessagesDialog dialog, List messages) {
        super();
        this.dialog = dialog;
        this.messages = messages;
    }

    /**
     * Forwards the list given to the constructor, together with the dialog's activity.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 执行删除
        this.dialog.activity.deleteMessages(this.messages);
    }
}
