/*
 * Callback run once the keyguard is out of the way, from KeyguardUtil.exitKeyguard.
 */
package com.hy.util;

public interface KeyguardCallback {
    void onExit();
}
