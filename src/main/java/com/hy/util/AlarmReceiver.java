package com.hy.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.hy.minifetion.MiniApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Repeating alarms keyed by an action string. Each alarm runs its task on the background pool
 * (keep-alive tasks do network I/O).
 */
public final class AlarmReceiver extends BroadcastReceiver {
	private static final Map tasks = new HashMap();

	private static PendingIntent pendingIntent(Context context, String action) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Runs task every interval ms, first after one interval; replaces an earlier task of the
	 * same action.
	 */
	public static void schedule(Runnable task, long interval, String action) {
		Context context = MiniApp.getContext();
		synchronized (tasks) {
			tasks.put(action, task);
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval,
				pendingIntent(context, action));
	}

	public static void cancel(String action) {
		Context context = MiniApp.getContext();
		synchronized (tasks) {
			tasks.remove(action);
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent(context, action));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Runnable task;
		synchronized (tasks) {
			task = (Runnable) tasks.get(intent.getAction());
		}
		if (task != null) {
			BackgroundExecutor.execute(task);
		}
	}
}
