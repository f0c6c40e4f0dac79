/*
 * Loads the first page of chat messages for a keyword. doInBackground asks the message store for
 * up to 50 messages from offset 0. onPostExecute replaces everything in the adapter with them.
 */
package com.hy.minifetion.ui;

import android.os.AsyncTask;

import com.hy.minifetion.MiniApp;

import java.util.List;

/**
 * 加载消息
 */
final class ChatLoadTask extends AsyncTask {
    final String keyword;

    final ChatActivity activity;

    ChatLoadTask(ChatActivity chatActivity, String keyword) {
        super();
        this.activity = chatActivity;
        this.keyword = keyword;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return MiniApp.getMessageStore()
                .getMessages(this.keyword, 0, 50);
    }

    @Override
    protected final void onPostExecute(Object result) {
        List list = (List) result;
        this.activity.messageAdapter.clearAll();
        this.activity.messageAdapter.appendAll(list);
        // Selecting list.size(), one past the last index, targets the end of the list; with 50
        // rows loaded it is 50.
        this.activity.messageListView.setSelection(list.size());
    }
}
