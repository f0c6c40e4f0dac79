package com.hy.minifetion.ui;

import android.content.DialogInterface;

import java.util.List;

/**
 * 确认删除消息
 */
final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final List messages;

    final DeleteDialogHolder holder;

    ConfirmDeleteListener(DeleteDialogHolder deleteDiaHolder, List messages) {
        super();
        this.holder = deleteDiaHolder;
        this.messages = messages;
    }

    /**
     * Forwards the list given to the constructor, together with the holder's activity.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 执行删除
        this.holder.activity.deleteMessages(this.messages);
    }
}
