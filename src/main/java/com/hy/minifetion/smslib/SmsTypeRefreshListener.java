/*
 * Connects the swipe-to-refresh gesture to reload on the SmsTypeActivity it was built with.
 */
package com.hy.minifetion.smslib;

import android.support.v4.widget.SwipeRefreshLayout;

final class SmsTypeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final SmsTypeActivity activity;

    SmsTypeRefreshListener(SmsTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        this.activity.reload();
    }
}
