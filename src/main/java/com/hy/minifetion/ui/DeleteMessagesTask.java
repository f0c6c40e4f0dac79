/*
 * Deletes a batch of chat messages on a background thread while a progress dialog is shown.
 * onPreExecute shows the dialog, and doInBackground passes the list to the store's deleteByIds and
 * returns its result. onPostExecute dismisses the dialog and then updates the adapter.
 */
package com.hy.minifetion.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.MiniUtils;

import java.util.List;

/**
 * 删除消息列表的任务类
 */
final class DeleteMessagesTask extends AsyncTask {
    ProgressDialog progressDialog;

    final ChatActivity activity;

    final List messages;

    DeleteMessagesTask(ChatActivity chatActivity, List messages) {
        super();
        this.activity = chatActivity;
        this.messages = messages;
    }

    @Override
    protected final Object doInBackground(Object[] params) {

        return MiniApp.getMessageStore()
                .deleteByIds(this.messages);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The store's result must be an Integer count of deleted messages.
        Integer count = (Integer) result;
        this.progressDialog.dismiss();

        // A count of 0 leaves the list untouched, so no row is removed when the store deleted
        // nothing.
        if (count.intValue() > 0) {
            // 删除消息列表中的项目
            this.activity.messageAdapter.removeByIds(this.messages);

            // 如果删除后的列表项为空，则重新加载消息
            if (this.activity.messageAdapter.isEmpty()) {
				// If the deletion emptied the shown rows, up to 100 messages for the current
				// keyword are reloaded from offset 0 on the UI thread, and the current mode is
				// then applied again to the new rows.
				List list = MiniApp.getMessageStore().getMessages(
                        this.activity.getKeyword(), 0, 100);
                this.activity.messageAdapter.clearAll();
                this.activity.messageAdapter.appendAll(list);

                this.activity.setMode(this.activity.currentMode);

                // Still empty after the reload means no messages remain, so selection mode is
                // left.
                if (this.activity.messageAdapter.isEmpty()) {
                    // 没有任何消息
                    this.activity.exitSelectMode();
                }
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        this.progressDialog = MiniUtils.createProgressDialog(
                this.activity, "正在删除信息...", new String[0]);

        this.progressDialog.show();
    }

}
