/*
 * Scroll listener for the chat list that starts a LoadMoreTask when scrolling stops with the first
 * row visible, then passes every state change on to the activity's scrollListener. The loading
 * field is set here and cleared by LoadMoreTask when it finishes, so a second task cannot start
 * while one is running.
 */
package com.hy.minifetion.ui;

import android.text.TextUtils;
import android.widget.AbsListView;

/**
 * 消息列表滚动事件监听器，当滑动到顶部时加载消息
 */
final class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    final ChatActivity activity;

    boolean loading;

    LoadMoreScrollListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    /**
     * Position changes are ignored; whether to load is decided only when scrolling settles.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int first = view.getFirstVisiblePosition();
            if (first == 0 && !this.loading) {
                // 滑动到顶部，加载之前的消息
                String keyword = this.activity.getKeyword();
                // With no keyword nothing is loaded.
                if (!TextUtils.isEmpty(keyword)) {
                    loading = true;
                    (new LoadMoreTask(this, keyword)).execute(new Void[0]);
                }
            }
        }
        // Every state change is forwarded after the load check.
        this.activity.scrollListener.onScrollStateChanged(view, scrollState);
    }
}
