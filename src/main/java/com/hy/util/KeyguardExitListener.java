/*
 * Passes the result of KeyguardManager.exitKeyguardSecurely on to a KeyguardCallback, calling
 * onExit only on success; a failed or refused exit is ignored.
 */
package com.hy.util;

import android.app.KeyguardManager;

final class KeyguardExitListener implements KeyguardManager.OnKeyguardExitResult {
    final KeyguardCallback callback;

    KeyguardExitListener(KeyguardCallback keyguardCallback) {
        callback = keyguardCallback;
    }

    @Override
    public final void onKeyguardExitResult(boolean success) {
        if (success) {
            callback.onExit();
        }
    }
}
