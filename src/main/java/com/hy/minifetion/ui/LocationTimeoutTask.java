/*
 * Delayed runnable that abandons a location request. If the activity's locationReceived is still
 * false when it runs, it unregisters the listener; unless the activity is finishing, it also shows
 * a failure toast and dismisses the progress dialog.
 */
package com.hy.minifetion.ui;

import android.app.ProgressDialog;
import android.location.LocationListener;
import android.location.LocationManager;

import com.hy.minifetion.MiniUtils;

/**
 * 用于延迟取消定位
 */
final class LocationTimeoutTask implements Runnable {
    final ChatActivity activity;

    final LocationManager locationManager;

    final ProgressDialog dialog;

    final LocationListener listener;

    LocationTimeoutTask(ChatActivity chatActivity,
            LocationManager locationManager, LocationListener locationListener,
            ProgressDialog progressDialog) {
        super();
        this.activity = chatActivity;
        this.locationManager = locationManager;
        this.listener = locationListener;
        this.dialog = progressDialog;
    }

    @Override
    public final void run() {

        // If a location already arrived, nothing is done, and the updates and dialog stay as the
        // location path left them.
        if (!this.activity.locationReceived) {
            this.locationManager.removeUpdates(listener);
            // For a finishing activity the toast and the dismiss are skipped, but the listener has
            // already been removed.
            if (!this.activity.isFinishing()) {
                MiniUtils.showToast(this.activity, "获取位置失败，请重试");
                this.dialog.dismiss();
            }
        }
    }

}
