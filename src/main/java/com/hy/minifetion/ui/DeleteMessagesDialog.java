/*
 * Builds a yes/no dialog whose text counts the given ids; only the positive button passes that
 * list on, while the negative button has no listener and only closes the dialog.
 */
package com.hy.minifetion.ui;

import android.app.AlertDialog;

import com.hy.minifetion.R;

import java.util.List;

/**
 * Asks before the selected messages are deleted; ConfirmDeleteListener deletes them.
 */
final class DeleteMessagesDialog {
    final ChatActivity activity;

    DeleteMessagesDialog(ChatActivity activity) {
        this.activity = activity;
    }

    /**
     * An empty list still shows the dialog, asking about 0 messages.
     */
    final void show(List ids) {
        new AlertDialog.Builder(activity).setTitle("删除信息")
                .setMessage("确定删除选中的" + ids.size() + "条信息？")
                .setPositiveButton(R.string.ok, new ConfirmDeleteListener(this, ids))
                .setNegativeButton(R.string.cancel, null).show();
    }
}
