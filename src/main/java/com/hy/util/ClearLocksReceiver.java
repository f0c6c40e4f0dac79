package com.hy.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Gives back the wake lock and the keyguard a set time after a new message woke the phone.
 */
public final class ClearLocksReceiver extends BroadcastReceiver {

    /**
     * Sets the alarm that clears the locks after the given seconds. A later call replaces the
     * earlier alarm, so the locks are held until the last deadline.
     */
    public static void schedule(Context context, int seconds) {
        Intent intent = new Intent(context, ClearLocksReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L, pending);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WakeLockUtil.releaseWakeLock();
        KeyguardUtil.restoreKeyguard();
    }
}
