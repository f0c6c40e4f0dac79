/*
 * Runnable that shows one fixed toast message on the given activity each time it runs, so the
 * toast can be handed on as a unit of work.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.MiniUtils;

/**
 * Show toast that a request has been sent.
 */
final class RequestSentToast implements Runnable {
    final FriendListActivity activity;

    RequestSentToast(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MiniUtils.showToast(activity, "\u7533\u8bf7\u5df2\u53d1\u51fa\uff0c\u8bf7\u7b49\u5f85\u5bf9\u65b9\u56de\u5e94");
    }
}
