/*
 * Fetches older chat messages for a keyword and puts them at the top of the list. onPreExecute
 * shows the loading view. doInBackground asks the store for up to 100 messages from the adapter's
 * current count. onPostExecute hides the view, prepends the rows and clears the listener's loading
 * flag.
 */
package com.hy.minifetion.ui;

import android.os.AsyncTask;
import android.view.View;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.MiniUtils;

import java.util.List;

/**
 * 加载更多消息任务
 */
final class LoadMoreTask extends AsyncTask {
    final String keyword;

    final LoadMoreScrollListener listener;

    LoadMoreTask(LoadMoreScrollListener loadMoreScrollListener, String keyword) {
        super();
        this.listener = loadMoreScrollListener;
        this.keyword = keyword;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The offset is the number of rows already shown; after a first page of 50, the store is
        // asked for messages from offset 50.
        int offset = this.listener.activity.messageAdapter.getCount();
        return MiniApp.getMessageStore()
                .getMessages(this.keyword, offset, 100);
    }

    @Override
    protected final void onPostExecute(Object result) {
        List list = (List) result;

        this.listener.activity.loadingView.setVisibility(View.GONE);

        int newIndex = list.size();
        // Selecting newIndex keeps the reader's place: after 30 rows are prepended, the previous
        // first row sits at index 30.
        if (newIndex > 0) {
            this.listener.activity.messageAdapter.prependAll(list);
            // 跳转到新加载进来的第一条消息
            this.listener.activity.messageListView.setSelection(newIndex);
        } else {
            // 提示“没有更多信息”
            MiniUtils.showToast(this.listener.activity, "没有更多信息了");
        }
        // Cleared on both paths, so a later scroll to the top can load again even after the
        // no-more toast.
        this.listener.loading = false;
    }

    @Override
    protected final void onPreExecute() {
        // 显示“加载中”的图标
        this.listener.activity.loadingView.setVisibility(View.VISIBLE);
    }
}
