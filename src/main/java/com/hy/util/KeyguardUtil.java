/*
 * Wraps the system KeyguardManager in static synchronized methods that share one manager and at
 * most one keyguard lock. init must run before isKeyguardLocked can report true, so until then
 * exitKeyguard calls back at once. disableKeyguard replaces any held lock with a fresh disabled
 * one, and restoreKeyguard re-enables and drops it.
 */
package com.hy.util;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

public final class KeyguardUtil {

    private static KeyguardManager keyguardManager = null;
    private static KeyguardManager.KeyguardLock keyguardLock = null;

    public static synchronized void init(Context context) {
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static synchronized boolean isKeyguardLocked() {
        if (keyguardManager != null) {
            // Before API 16, restricted-input mode is the nearest available sign that the keyguard
            // is showing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return keyguardManager.isKeyguardLocked();
            } else {
                return keyguardManager.inKeyguardRestrictedInputMode();
            }
        }
        return false;
    }

    public static synchronized void exitKeyguard(final KeyguardCallback callback) {
        if (isKeyguardLocked()) {
            keyguardManager.exitKeyguardSecurely(new KeyguardExitListener(callback));
        } else {
            callback.onExit();
        }
    }

    public static synchronized void disableKeyguard(Context context) {
        init(context);
        // a lock this class still holds is renewed, not dropped, even though it hides the keyguard
        if (keyguardLock != null || keyguardManager.inKeyguardRestrictedInputMode()) {
            try {
                // Re-enables any previous lock first, so at most one lock is outstanding; if
                // creating the new one throws, the field stays null.
                restoreKeyguard();
                keyguardLock = keyguardManager.newKeyguardLock("MiniFetion");
                keyguardLock.disableKeyguard();
            } catch (Exception e) {
            }
        } else {
            keyguardLock = null;
        }
    }

    public static synchronized void restoreKeyguard() {
        if (keyguardManager != null && keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
    }
}
