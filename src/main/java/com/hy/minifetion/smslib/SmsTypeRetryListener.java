/*
 * Retry button for the failed category load; the click calls reload on the activity held by the
 * load task that showed the dialog.
 */
package com.hy.minifetion.smslib;

import android.content.DialogInterface;

/**
 * 失败重试监听器
 */
final class SmsTypeRetryListener implements DialogInterface.OnClickListener {
    final SmsTypeLoadTask loadTask;

    SmsTypeRetryListener(SmsTypeLoadTask smsTypeLoadTask) {
        loadTask = smsTypeLoadTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // retry
        loadTask.activity.reload();
    }
}
