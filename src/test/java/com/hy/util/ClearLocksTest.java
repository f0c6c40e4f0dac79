/*
 * Checks WakeLockUtil and ClearLocksReceiver together: with default settings acquiring holds a
 * wake lock and schedules an alarm ten seconds out, and the receiver releases the lock; with both
 * disable_keyguard and screen_on false, acquiring makes no lock at all.
 */
package com.hy.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.hy.minifetion.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ClearLocksTest {
    @Test
    public void wakeLockFollowsScreenSettingsAndItsAlarmClearsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        WakeLockUtil.acquireWakeLock(app);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Exact equality holds because Robolectric's clock does not move on its own during the
        // test.
        assertEquals(SystemClock.elapsedRealtime() + 10000, alarm.getTriggerAtMs());
        // Calls the receiver directly instead of firing the alarm.
        new ClearLocksReceiver().onReceive(app, new Intent());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Clears the latest wake lock, so the null check below sees only the second call.
        ShadowPowerManager.reset();
        Preferences.put("disable_keyguard", Boolean.FALSE);
        Preferences.put("screen_on", Boolean.FALSE);
        WakeLockUtil.acquireWakeLock(app);
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }
}
