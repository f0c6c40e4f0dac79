/*
 * Dialog dismiss handler that unregisters the stored LocationListener from the LocationManager, so
 * location updates stop once the dialog closes.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * 关闭对话框时取消定位
 */
final class LocationDismissListener implements DialogInterface.OnDismissListener {
    final ChatActivity activity;

    final LocationListener listener;

    final LocationManager locationManager;

    LocationDismissListener(ChatActivity chatActivity,
            LocationManager locationManager, LocationListener locationListener) {
        super();
        this.activity = chatActivity;
        this.locationManager = locationManager;
        this.listener = locationListener;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.locationManager.removeUpdates(listener);
    }
}
