/*
 * Holds at most one screen wake lock, built from user preferences, in methods synchronized on the
 * class. acquireWakeLock does nothing while a lock is held, and releaseWakeLock releases only the
 * screen lock, leaving keyguard state to KeyguardUtil.
 */
package com.hy.util;

import android.content.Context;
import android.os.PowerManager;

import com.hy.minifetion.Preferences;

public final class WakeLockUtil {
    private static PowerManager.WakeLock screenWakeLock = null;
    private static PowerManager.WakeLock spareWakeLock = null;

    public static synchronized void releaseWakeLock() {
        if (screenWakeLock != null) {
            screenWakeLock.release();
            screenWakeLock = null;
        }
    }

    public static synchronized void acquireWakeLock(Context context) {
        if (screenWakeLock == null) {
            // Dim is the default; a lock is taken only when disable_keyguard or screen_on is true,
            // and both paths wake the screen.
            int levelAndFlags = Preferences.getPrefs().getBoolean("screen_dim", true) ? PowerManager.SCREEN_DIM_WAKE_LOCK
                    : PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
            if (Preferences.getPrefs().getBoolean("disable_keyguard", true)) {
                KeyguardUtil.disableKeyguard(context);
                levelAndFlags |= PowerManager.ACQUIRE_CAUSES_WAKEUP;
            } else if (Preferences.getPrefs().getBoolean("screen_on", true)) {
                levelAndFlags |= PowerManager.ACQUIRE_CAUSES_WAKEUP;
            } else {
                return;
            }
            screenWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    levelAndFlags, "MiniFetion");
            // Not reference counted, so a single release frees it.
            screenWakeLock.setReferenceCounted(false);
            screenWakeLock.acquire();
            ClearLocksReceiver.schedule(context, 10);
        }
    }
}
