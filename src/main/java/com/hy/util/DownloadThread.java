/*
 * Runs UpdateApi.downloadAndInstall off the UI thread, with the activity and version info held by
 * the clicked update listener.
 */
package com.hy.util;

final class DownloadThread extends Thread {
    final UpdatePositiveListener listener;

    DownloadThread(UpdatePositiveListener updatePositiveListener) {
        listener = updatePositiveListener;
    }

    @Override
    public final void run() {
        UpdateApi.downloadAndInstall(listener.task.activity, listener.info);
    }
}
