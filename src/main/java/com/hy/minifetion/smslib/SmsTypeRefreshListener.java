package com.hy.minifetion.smslib;

import android.support.v4.widget.s;

/**
 * Keeps the activity so the callback can forward to it; it does nothing else.
 */
final class SmsTypeRefreshListener implements s {
    final SmsTypeActivity activity;

    SmsTypeRefreshListener(SmsTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        SmsTypeActivity.access$000(this.activity);
    }
}
