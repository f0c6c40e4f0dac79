/*
 * Handles the direct-update button: it logs the event, shows a please-wait toast and starts a
 * DownloadThread for this version info. The dialog and button arguments are ignored, so
 * MarketClickListener can call it with null and 0.
 */
package com.hy.util;

import android.content.DialogInterface;

import com.analytics.event.EventTracker;
import com.hy.minifetion.MiniUtils;

final class UpdatePositiveListener implements DialogInterface.OnClickListener {
    final UpdateCheckTask task;
    final VersionInfo info;

    UpdatePositiveListener(UpdateCheckTask updateCheckTask, VersionInfo versionInfo) {
        task = updateCheckTask;
        info = versionInfo;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        EventTracker.onEvent(task.activity, "UPDATE", "MINI");
        MiniUtils.showToast(task.activity, "正在下载安装包，请稍候...");
        new DownloadThread(this).start();
    }
}
